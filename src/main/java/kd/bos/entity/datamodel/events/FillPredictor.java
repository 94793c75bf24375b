/*
 * A boolean test on one value; and, or and negate combine tests, and isEqual builds one. and and
 * or short-circuit, skipping other once the first result decides.
 */
package kd.bos.entity.datamodel.events;

import java.util.Objects;

import kd.sdk.annotation.SdkPublic;

/**
 * 断言接口,表示一个待赋值单元格此赋值是否满足条件的断言.
 * 例如:如果一个分录控件正在进行批量填充的过程,其中某个单元格需要单独更改,
 * 可以约定 如果断言不允许更改,此单元格不会受到批量赋值影响
 */
@FunctionalInterface
@SdkPublic
public interface FillPredictor<T> {
    boolean satisfy(T t);

    default FillPredictor<T> and(FillPredictor<? super T> other) {
        Objects.requireNonNull(other);
        return (t) -> {
            return this.satisfy(t) && other.satisfy(t);
        };
    }

    default FillPredictor<T> negate() {
        return (t) -> {
            return !this.satisfy(t);
        };
    }

    default FillPredictor<T> or(FillPredictor<? super T> other) {
        Objects.requireNonNull(other);
        return (t) -> {
            return this.satisfy(t) || other.satisfy(t);
        };
    }
    
    static <T> FillPredictor<T> isEqual(Object targetRef) {
        // A null target matches only null; otherwise targetRef.equals(t) decides, e.g. isEqual(5)
        // satisfies 5 but not null.
        return null == targetRef ? Objects::isNull : targetRef::equals;
    }

}
