/*
 * Events extending this class post themselves on the app's bus.
 */
package util.base;

public class BusEvent {
    public void post() {
        Bus.post(this);
    }
}
