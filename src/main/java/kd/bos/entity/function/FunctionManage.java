/*
 * The function library handed to expression evaluation. The functions an expression can call are
 * those of the formula engine, so there is one shared library and it holds nothing of its own.
 */
package kd.bos.entity.function;

public class FunctionManage {

    private static final FunctionManage INSTANCE = new FunctionManage();

    private FunctionManage() {
    }

    public static FunctionManage get() {
        return INSTANCE;
    }
}
