/*
 * Tests two groups of operation options. The first is the request maps that the web API create and
 * modify save options build in toMap. The second is how OpBizRuleTypes filters rule types by app,
 * entity and operation, and how its cache time expires.
 */
package kd.bos.entity.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.bizrule.OpBizRuleType;
import kd.bos.entity.operate.bizrule.OpBizRuleTypes;
import kd.bos.entity.operate.webapi.ApiCreateSaveOption;
import kd.bos.entity.operate.webapi.ApiModifySaveOption;
import kd.bos.entity.operate.webapi.BooleanOption;
import kd.bos.entity.operate.webapi.EntyRowMatchOption;

class OperateOptionsTest {

    @Test
    @SuppressWarnings("unchecked")
    void createAndModifyOptionsBuildRequestMaps() {
        ApiCreateSaveOption create = new ApiCreateSaveOption();
        create.setCheckRightAppNumber("gl");
        create.setFireBizRule(BooleanOption.FALSE);
        create.setFirePropChanged(BooleanOption.Auto);
        create.setSaveOpKey("save");
        create.addOperateOption("k", "v");
        // toMap renames keys: checkRightAppNumber becomes "checkRightAppId", saveOpKey becomes
        // "opKey", and added operate options go under "optionvariables".
        Map<String, Object> map = create.toMap();
        Map<String, Object> option = (Map<String, Object>) map.get("option");
        assertEquals("gl", map.get("checkRightAppId"));
        assertEquals("save", map.get("opKey"));
        assertEquals(Map.of("k", "v"), map.get("optionvariables"));
        // The option map holds exactly fireBizRule false and importtype "new"; the Auto
        // fire-property-changed setting adds no entry.
        assertEquals(Map.of("fireBizRule", false, "importtype", "new"), option);

        ApiModifySaveOption modify = new ApiModifySaveOption();
        modify.setKeyFields("billno");
        modify.setEntyRowMatchOption(EntyRowMatchOption.FULL);
        modify.setIgnoreMutex(true);
        // The modify option writes importtype "override", FULL row matching as 3, and the key
        // fields under "KeyFields".
        option = (Map<String, Object>) modify.toMap().get("option");
        assertEquals("override", option.get("importtype"));
        assertEquals(3, option.get("entyRowMatchStyle"));
        assertEquals(true, option.get("mutex_ignoremodify"));
        assertEquals("billno", option.get("KeyFields"));
    }

    /**
     * Range 1 is used with app numbers, range 3 with entity numbers, and range 0 with neither.
     */
    private static OpBizRuleType rule(int range, String apps, String entities, String blackList) {
        OpBizRuleType type = new OpBizRuleType();
        type.setAppliedRange(range);
        type.setAppliedAppNumbers(apps);
        type.setAppliedEntityNumber(entities);
        type.setOpBlackList(blackList);
        return type;
    }

    @Test
    void filtersRuleTypesByAppEntityAndOperation() {
        OpBizRuleType forApps = rule(1, "AP,ar", null, null);
        OpBizRuleType forEntity = rule(3, null, "bill1", null);
        OpBizRuleType notOnDelete = rule(0, null, null, "delete,unaudit");
        OpBizRuleTypes types = new OpBizRuleTypes(Arrays.asList(forApps, forEntity, notOnDelete), new Date());
        // "ar" matches "AP,ar"; forEntity is dropped because bill2 is not bill1; notOnDelete stays
        // since "save" is not on its blacklist.
        List<OpBizRuleType> found = types.filterRuleTypes("ar", "bill2", "save");
        assertEquals(Arrays.asList(forApps, notOnDelete), found);
        // "gl" matches no app list, bill1 keeps forEntity, and "delete" is on notOnDelete's
        // blacklist.
        assertEquals(Arrays.asList(forEntity), types.filterRuleTypes("gl", "bill1", "delete"));
        // With empty app, entity and operation the copy returns all three types.
        assertEquals(3, types.copy().filterRuleTypes("", "", "").size());
    }

    @Test
    void cacheExpiresAfterEightHoursWithOneExtension() {
        OpBizRuleTypes types = new OpBizRuleTypes(Arrays.asList(), new Date());
        assertFalse(types.isCacheOverTime());
        long now = System.currentTimeMillis();
        // Eight hours and five minutes ago, just past the eight-hour limit.
        types.setCacheTime(new Date(now - 8 * 3600_000L - 5 * 60_000L));
        // Expired: reported once, and the time is pushed on ten minutes, which brings it back in.
        assertTrue(types.isCacheOverTime());
        assertFalse(types.isCacheOverTime());
        types.setCacheTime(new Date(now - 9 * 3600_000L));
        // Nine hours ago is beyond the limit even after a ten-minute push, and the copy carries
        // the cache time with it.
        assertTrue(types.copy().isCacheOverTime());
    }
}
