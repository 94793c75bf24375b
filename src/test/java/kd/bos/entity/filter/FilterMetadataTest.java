package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class FilterMetadataTest {

	@Test
	void compareTypesComeFromTheBundledCategoriesInGroupOrder() {
		RequestContext.getOrCreate();
		List<CompareType> types = FilterMetadata.get().getCompareTypes("4,2");
		assertEquals(">", types.get(0).getOperate());
		assertEquals(4, types.get(0).getGroupId());
		CompareType isNull = types.get(4);
		assertEquals(CompareTypeEnum.ISNULL.getId(), isNull.getId());
		assertEquals(2, isNull.getGroupId());
		assertFalse(isNull.isNeedInput());
		assertEquals("ISNULL", isNull.getValue());
		assertEquals("kd.bos.entity.filter.constants.DatesInAnalysis",
				FilterMetadata.get().getCompareType("14", CompareTypeEnum.DATESIN.getId()).getClassName());
		assertNull(FilterMetadata.get().getCompareType("4", CompareTypeEnum.EQUAL.getId()));
	}
}
