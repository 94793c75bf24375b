/*
 * Turns a current-user department condition variable into a filter on department ids. Subclasses
 * choose where the ids come from by implementing getDeptList. They usually call
 * getCurrentUserDepts, which returns the departments the user joins, optionally expanded to
 * subordinates, or getInchargeOrgs, which returns the departments the user is in charge of. They
 * also fix the isIncludeSubOrg and isIncludeDisable flags that those helpers read.
 * getVariableFilter and getScriptFilter both first rewrite the row's field to its id form through
 * convertToId. They then build a QFilter and SQL text, or a script expression, from the same id
 * list.
 */
package kd.bos.entity.filter.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterScriptBuilder;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.IUserService;
import kd.bos.service.ServiceFactory;

/**
 *获取当前用户所在部门或管理部门参数处理逻辑
 * 	<li>{@link ConditionVariable#CURRENT_USER_DEPT}</li>
 * 	<li>{@link ConditionVariable#CURRENT_USER_DEPTS}</li>
 * 	<li>{@link ConditionVariable#CURRENT_USER_INCHARGE_DEPT}</li>
 * 	<li>{@link ConditionVariable#CURRENT_USER_INCHARGE_DEPTS}</li>
 */
abstract class AbstractCurrentUserDeptAnalysis implements IConditionVariableAnalysis {

    /**
     * Entity number of the user base data that getOrgsUserJoin reads, keyed by the current user
     * id.
     */
    static final String entityID_user="bos_user";

    /**
     * Used both as the select list and as the column name read back from each row, so the two must
     * stay the same string.
     */
    static final String ENTRYENTITY_DPT_ID="entryentity.dpt.id";


    @Override
    public void getVariableFilter(ConditionVariableContext ctx) {
        // Must come first so every field name below is the id field; it also replaces the field on
        // the context's filter row.
        FilterField filterField = convertToId(ctx);
        List<Long> deptList = getDeptList();
        // The QFilter always receives the whole id list with the context operator, even when the
        // list is empty.
        ctx.setQFilter(new QFilter(filterField.getFullFieldName(), ctx.getOperater(), deptList));
        String filter;
        String fieldName = filterField.getFieldName();
        // With parameters on and at least one id, the text holds one placeholder per id, each
        // bound to its id; otherwise it lists the ids, and no id gives a condition no row meets.
        if (ctx.isParam() && !deptList.isEmpty()) {
            for (Long deptId : deptList) {
                ctx.getParam().add(new SqlParameter(fieldName, ctx.getColType(), deptId));
            }
            filter = String.format("%s %s (%s)", new Object[]{fieldName, ctx.getOperater(), StringUtils.join(Collections.nCopies(deptList.size(), "?").toArray(), ",")});
        } else if (deptList.isEmpty()) {
            filter = "1 = 0";
        } else {
            filter = String.format("%s %s (%s)", new Object[]{fieldName, ctx.getOperater(), StringUtils.join(deptList.toArray(), ",")});
        }

        ctx.setFilter(filter);
    }



    /**
     * Writes the converted field back into the filter row before returning it, so later readers of
     * ctx.getFilterRow() also see the id form.
     */
    private static FilterField convertToId(ConditionVariableContext ctx){
        FilterField filterField = ctx.getFilterRow().getFilterField().convertToId();
        ctx.getFilterRow().setFilterField(filterField);
        return filterField;
    }
    abstract boolean isIncludeSubOrg() ;
    abstract boolean isIncludeDisable();
    /**
     * 获取用户所在部门id
     */
    List<Long> getOrgsUserJoin(){
        List<Long> lstUsrDpts = new ArrayList();
        ORM orgORM = ORM.create();
        QFilter f1 = new QFilter("id", "=", RequestContext.get().getCurrUserId());
        //查询user基础资料
        try (DataSet ds = orgORM.queryDataSet(AbstractCurrentUserDeptAnalysis.class.getName(), entityID_user, ENTRYENTITY_DPT_ID, new QFilter[]{f1})) {
            // 循环遍历这个用户所在的部门
            for (final Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
                final Row row = iter.next();
                // Rows whose first column or department id is null are skipped, so a user with no
                // department entries yields an empty list.
                if (row.get(0) == null || row.getLong(ENTRYENTITY_DPT_ID) == null) {
                    continue;
                }
                //存储用户所在部门的id
                lstUsrDpts.add(row.getLong(ENTRYENTITY_DPT_ID));
            }
        }
        return lstUsrDpts;
    }

    /**
     * 获取当前用户所属的部门
     */
    List<Long> getCurrentUserDepts(){
        List<Long> userOrgList=getOrgsUserJoin();
        List<Long> deptIdList=new ArrayList<>(10);
        // With sub-orgs on, the direct departments are only the input to the org service; a null
        // answer leaves the result empty rather than falling back to them.
        if(isIncludeSubOrg()){
            //获取包含下级部门
            IOrgService orgService= ServiceFactory.getService(IOrgService.class);
            List<Long> allSubordinateOrgs = orgService.getAllSubordinateOrgs(1L, userOrgList, isIncludeSubOrg(), isIncludeDisable());
            if (allSubordinateOrgs!=null){
                deptIdList.addAll(allSubordinateOrgs);
            }
        }else {
            //不包含下级部门
            deptIdList.addAll(userOrgList);
        }
        return deptIdList;
    }


    /**
     * 获取当前用户管理的部门id
     */
    List<Long> getInchargeOrgs() {
        IUserService userService= ServiceFactory.getService(IUserService.class);
      // The isIncludeSubOrg flag goes straight to the user service; isIncludeDisable is not read
      // on this path.
      return userService.getInchargeOrgs(RequestContext.get().getCurrUserId(), isIncludeSubOrg());
    }
    /**
     * 获取到最终的部门值
     */
    abstract List<Long> getDeptList();

    @Override
    public void getScriptFilter(ConditionVariableContext ctx) {
        FilterField filterField = convertToId(ctx);
        String fieldName = filterField.getFieldName();
        List<Long> deptList = getDeptList();
        // Quoted form first, e.g. ids 3 and 7 give field op ('3','7'); for numeric column types
        // the next step replaces it with field op (3,7).
        String script = String.format("%s %s ('%s')", new Object[]{fieldName, ctx.getOperater(), StringUtils.join(deptList.toArray(), "','")});
        int fieldType = ctx.getColType();
        if (FilterScriptBuilder.isNumberField(fieldType)) {
            script = String.format("%s %s (%s)", new Object[]{fieldName, ctx.getOperater(), StringUtils.join(deptList.toArray(), ",")});
        }
        if (deptList.isEmpty()) {
            script = "1 = 0";
        }

        ctx.setScript(script);
    }
}
