/*
 * Tests the filter compare-type catalogue that FilterMetadata.get() serves: reading a list of
 * types for comma-separated group ids, looking up one type by group and id, and overlaying
 * language rows from the metadata table onto its texts. Each test first calls
 * RequestContext.getOrCreate() so that a request context exists before the catalogue is read. The
 * language test clears the cached catalogue both before and after writing its row, so the overlay
 * is read fresh and does not reach the other tests.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.enums.DateRangeOptionEnum;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.lang.Lang;

class FilterMetadataTest {

	@Test
	void compareTypesComeFromTheBundledCategoriesInGroupOrder() {
		RequestContext.getOrCreate();
		// Two groups are asked for at once; the test expects group 4's types first, and because
		// index 4 already falls in group 2, group 4 must contribute exactly four entries.
		List<CompareType> types = FilterMetadata.get().getCompareTypes("4,2");
		assertEquals(">", types.get(0).getOperate());
		assertEquals(4, types.get(0).getGroupId());
		CompareType isNull = types.get(4);
		assertEquals(CompareTypeEnum.ISNULL.getId(), isNull.getId());
		assertEquals(2, isNull.getGroupId());
		assertFalse(isNull.isNeedInput());
		assertEquals("ISNULL", isNull.getValue());
		// Variable compare types such as DATESIN in group 14 name an analysis class instead of an
		// operator.
		assertEquals("kd.bos.entity.filter.constants.DatesInAnalysis",
				FilterMetadata.get().getCompareType("14", CompareTypeEnum.DATESIN.getId()).getClassName());
		// Asking a group for an id it does not hold gives null rather than a type from another
		// group.
		assertNull(FilterMetadata.get().getCompareType("4", CompareTypeEnum.EQUAL.getId()));
	}

	@Test
	void catalogueHoldsWhatTheFieldsAndEnumsName() {
		RequestContext.getOrCreate();
		FilterMetadata metadata = FilterMetadata.get();
		// Every group listed here must hold at least one type; the group id is passed as the
		// failure message.
		for (String group : new String[] {"0", "1", "2", "3", "4", "5", "7", "10", "11", "14", "15"}) {
			assertFalse(metadata.getCompareTypes(group).isEmpty(), group);
		}
		ComboProp combo = new ComboProp();
		OrgProp org = new OrgProp();
		DateTimeProp date = new DateTimeProp();
		// A property's default compare type has to exist in the group that property reports;
		// otherwise a new filter row would start with no type.
		assertNotNull(metadata.getCompareType(combo.getCompareGroupID(), combo.getDefaultCompareTypeId()));
		assertNotNull(metadata.getCompareType(org.getCompareGroupID(), org.getDefaultCompareTypeId()));
		assertNotNull(metadata.getCompareType(date.getCompareGroupID(), date.getDefaultMultiCompareTypeId()));
		assertNotNull(metadata.getCompareType(new TextProp().getCompareGroupID(), CompareTypeEnum.CURRENTUSER.getId()));
		// Each date-range option is itself a compare type in the date group, and none of them
		// takes an input value.
		for (DateRangeOptionEnum option : DateRangeOptionEnum.values()) {
			assertFalse(metadata.getCompareType(date.getCompareGroupID(), option.getId()).isNeedInput(), option.getNumber());
		}
		for (CompareCategory category : metadata.getCompareCategories()) {
			for (CompareType type : category.getCompareTypes()) {
				assertNotNull(type.getName(), type.getId());
				// A type that names a class must be creatable through TypesContainer as an
				// IConditionVariableAnalysis, because that analysis is what computes its filter.
				if (type.getClassName() != null) {
					assertTrue(TypesContainer.createInstance(type.getClassName()) instanceof IConditionVariableAnalysis);
				}
			}
		}
		// Looking up by id alone searches across all groups; TODAYBEFORE is in the catalogue but
		// is marked not visible.
		CompareType hidden = metadata.getCompareTypeByCompareTypeId(CompareTypeEnum.TODAYBEFORE.getId());
		assertFalse(hidden.isVisible());
	}

	@Test
	void languageRowsOfTheMetaDatabaseOverlayTheTexts() {
		RequestContext context = RequestContext.getOrCreate();
		// The row overlays only the English name of type 67 in group 0; every other field keeps
		// its bundled value.
		FTestSupport.sql("INSERT INTO T_META_FORMDESIGN_L VALUES ('" + FilterMetadata.FILTER_META_ID + "', 'en_US', '<FilterMetadata>"
				+ "<CompareCategories><CompareCategory><Id>0</Id><CompareTypes><CompareType><Id>67</Id><Name>Equals</Name>"
				+ "</CompareType></CompareTypes></CompareCategory></CompareCategories></FilterMetadata>')");
		// Clearing the cache forces the next get() to reload and pick up the inserted row.
		FilterMetadata.cleareCache();
		try {
			CompareType equal = FilterMetadata.get().getCompareType("0", "67");
			assertEquals("=", equal.getOperate());
			// The overlay changes texts only; it adds no types, so group 0 still holds two.
			assertEquals(2, FilterMetadata.get().getCompareTypes("0").size());
			// The name is a locale string resolved against the context language when toString
			// runs, so one object gives both texts.
			context.setLang(Lang.en_US);
			assertEquals("Equals", equal.getName().toString());
			context.setLang(Lang.zh_CN);
			assertEquals("等于", equal.getName().toString());
		} finally {
			// Restoring the language, deleting the row and clearing the cache leave the bundled
			// catalogue for later tests.
			context.setLang(null);
			FTestSupport.sql("DELETE FROM T_META_FORMDESIGN_L WHERE FID = '" + FilterMetadata.FILTER_META_ID + "'");
			FilterMetadata.cleareCache();
		}
	}
}
