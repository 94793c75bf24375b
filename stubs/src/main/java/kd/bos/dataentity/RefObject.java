/*
 * Stand-in for the data-entity layer's RefObject: a holder through which a method hands back a
 * value, as an out parameter.
 */
package kd.bos.dataentity;

public class RefObject<T> {
    public T argvalue;

    public RefObject() {
    }

    public RefObject(T argvalue) {
        this.argvalue = argvalue;
    }
}
