/*
 * An out parameter: a method that looks a value up puts it here and returns whether it found one.
 */
package kd.bos.entity.formula;

public class OutValue<T> {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
