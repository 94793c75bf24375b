/*
 * Collects every function call met while a formula expression is walked, keeping the calls in
 * visit order and each name once.
 */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.FunCall;
import kd.bos.formula.excel.Visitor;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class UDFunctionVisitor implements Visitor {
    /**
     * Names of the visited calls, each held once.
     */
    private HashSet<String> funcNames = new HashSet(4);
    /**
     * Every FunCall visited, duplicates included, in visit order.
     */
    private List<FunCall> funCalls = new ArrayList(4);

    public void visit(Expr expr) {
        if(expr instanceof FunCall) {
            FunCall funCall = (FunCall)expr;
            funCalls.add(funCall);
            if(!funcNames.contains(funCall.getName())) {
                funcNames.add(funCall.getName());
            }
        }
    }

    public HashSet<String> getFuncNames() {
        return funcNames;
    }

    public List<FunCall> getFunCalls() {
        return funCalls;
    }
}
