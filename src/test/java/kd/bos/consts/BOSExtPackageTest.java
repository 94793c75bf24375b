/*
 * Checks that the extension package numbers join the built-in "bos" and "app_fa", cloud packages
 * as ext_fi_<id>, and each registered app id as app_<id>. The registered list "gl, ap ,," is
 * trimmed and its blanks dropped, so there is no bare "ext_fi_" or "app_" and no number appears
 * twice.
 */
package kd.bos.consts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BOSExtPackageTest {

	@Test
	void numbersJoinBuiltInsCloudPackagesAndAppIds() {
		System.setProperty("registedAppIds", "gl, ap ,,");
		assertEquals("[ar,gl,]", ExtPackages.load("BOSExtPackage_fi.xml").toString());

		List<String> numbers = Arrays.asList(BOSExtPackage.getExtPackageNumbers());
		assertTrue(numbers.containsAll(List.of("bos", "app_fa", "ext_fi_ar", "ext_fi_gl", "app_gl", "app_ap")), numbers.toString());
		assertFalse(numbers.contains("ext_fi_") || numbers.contains("app_"), numbers.toString());
		assertEquals(numbers.size(), numbers.stream().distinct().count());
	}
}
