/*
 * Checks where the metadata resource provider gets a text for an app, form and locale: the
 * resource file first, then the form's language rows in the database, with inherited forms reading
 * their parent's extension and then the parent. The setup writes resource files into a shared temp
 * directory and inserts apps, forms and language rows once for all tests. Texts are cached, so
 * several tests change a file or a row, see the old text, then clear the cache by app, form or
 * bundle and see the new one. Behaviour switches are system properties each test clears at its
 * end.
 */
package kd.bos.entity.meta.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.caucho.hessian.io.AbstractSerializerFactory;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.Serializer;
import com.caucho.hessian.io.SerializerFactory;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.lang.Lang;

class MetadataResourceProviderTest {
    @TempDir
    static Path files;

    @BeforeAll
    static void data() throws Exception {
        // The request context's tenant and account scope the database reads that follow.
        System.setProperty("kd.meta_multi_lang.resource_path", files.toString());
        RequestContext context = RequestContext.getOrCreate();
        context.setTenantId("rptenant");
        context.setAccountId("rpacct");
        Files.writeString(files.resolve("isv1_rpapp_en_US.properties"), "rpF1.name=File name\n");
        Files.writeString(files.resolve("isv1_rvapp_en_US.properties"), "rvF1.name=Isv name\n");
        Files.writeString(files.resolve("rpmsg_en_US.properties"), "k=v\n");
        // RP2 is a child app of RP1, and rpE1, stored in RP2, is an extension of rpP1; rpC1
        // inherits rpP1 through its inherit path; rpK1 belongs to developer kingdee instead of
        // isv1.
        execute("insert into T_META_BIZAPP values ('RP1','rpapp',null,'1'), ('RP2','rpappx','RP1','2'), ('RV1','rvapp',null,'1')",
                "insert into T_META_RUNTIMEDATA values ('RP1', 23, null, '{\"id\":\"RP1\",\"number\":\"rpapp\"}')",
                "insert into T_META_FORMDESIGN (FID, FBIZAPPID, FISV, FPARENTID, FINHERITPATH, FTYPE, FMASTERID) values"
                        + " ('rpF1','RP1','isv1',null,null,'1',null), ('rpF2','RP1','isv1',null,null,'1',null),"
                        + " ('rpF3','RP1','isv1',null,null,'1',null), ('rpX1','RP1','isv1',null,null,'1',null),"
                        + " ('rpP1','RP1','isv1',null,null,'1',null), ('rpC1','RP1','isv1',null,'rpP1','1',null),"
                        + " ('rpE1','RP2','isv1','rpP1',null,'2','rpP1'), ('rvF1','RV1','isv1',null,null,'1',null),"
                        + " ('rpK1','RP1','kingdee',null,null,'1',null)",
                "insert into T_META_FORMDESIGN_L values"
                        + " ('rpF1','en_US','{\"rpapp.rpF1.name\":\"DB name\",\"rpapp.rpF1.title\":\"DB title\"}'),"
                        + " ('rpF2','en_US','{\"rpapp.rpF2.title\":\"Old\"}'), ('rpF3','en_US','{\"rpapp.rpF3.title\":\"Old\"}'),"
                        + " ('rpX1','en_US','<form><f><name>Field</name></f></form>'),"
                        + " ('rpP1','en_US','{\"rpapp.rpP1.label\":\"Parent label\",\"rpapp.rpP1.desc\":\"Parent desc\"}'),"
                        + " ('rpE1','en_US','{\"rpapp.rpE1.label\":\"Extension label\"}')");
    }

    private static void execute(String... sqls) throws SQLException {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    private static String text(String resourceId) {
        // Every test text goes through the factory's provider for app rpapp in US English.
        return MetadataResourceFactory.getResourceProvider().getString("rpapp", resourceId, Locale.US);
    }

    @Test
    void textComesFromTheResourceFileThenTheDatabase() {
        // The file's "File name" wins over the database's "DB name"; the title exists only in the
        // database; an unknown key gives null.
        assertEquals("File name", text("rpF1.name"));
        assertEquals("DB title", text("rpF1.title"));
        assertNull(text("rpF1.none"));
        IMetadataResourceProvider service = new MetadataResourceProvider();
        assertEquals("File name", service.getString("rpapp", "rpF1.name", Locale.US));
        assertEquals("DB title", service.getString("rpapp", "rpF1.title", Locale.US));
    }

    @Test
    void anInheritedFormReadsItsParentsExtensionThenItsParent() {
        // Both settings of the database cache manager must give the same texts, so each case runs
        // under each value.
        for (String dbCacheManager : new String[] {"true", "false"}) {
            System.setProperty("kd.bos.multi_lang_resource.db_cache_manager", dbCacheManager);
            // rpC1 has no row of its own: its label comes from the extension rpE1 rather than the
            // parent's "Parent label", and its desc from the parent rpP1.
            assertEquals("Extension label", text("rpC1.label"));
            assertEquals("Parent desc", text("rpC1.desc"));
            // For the XML row the key after the form id, "f.name", is the element path, giving
            // "Field".
            assertEquals("Field", text("rpX1.f.name"));
        }
        System.clearProperty("kd.bos.multi_lang_resource.db_cache_manager");
    }

    @Test
    void aClusterNotificationClearsTheForm() throws SQLException {
        assertEquals("Old", text("rpF2.title"));
        execute("update T_META_FORMDESIGN_L set FDATA = '{\"rpapp.rpF2.title\":\"New\"}' where FID = 'rpF2'");
        // The database change is not seen until the form's cache is cleared, because the first
        // read was cached.
        assertEquals("Old", text("rpF2.title"));
        MetaResourceCacheClusterNotify.clearFormCache("rpapp", "rpF2", RequestContext.get());
        assertEquals("New", text("rpF2.title"));
    }

    @Test
    void clearingTheAppOrTheFormReloadsItsTextsFromTheDatabase() throws SQLException {
        // With the database cache manager off, clearing by app and locale, by form, or by app
        // alone each makes the next read go to the database.
        System.setProperty("kd.bos.multi_lang_resource.db_cache_manager", "false");
        IMetadataResourceProvider provider = MetadataResourceFactory.getResourceProvider();
        assertEquals("Old", text("rpF3.title"));
        setTitleOfF3("New");
        provider.clearResDBCache("rpapp", Locale.US);
        assertEquals("New", text("rpF3.title"));
        setTitleOfF3("Newer");
        provider.clearFormCache("rpapp", "rpF3");
        assertEquals("Newer", text("rpF3.title"));
        setTitleOfF3("Newest");
        provider.clearResDBCache("rpapp");
        assertEquals("Newest", text("rpF3.title"));
        System.clearProperty("kd.bos.multi_lang_resource.db_cache_manager");
    }

    private static void setTitleOfF3(String title) throws SQLException {
        execute("update T_META_FORMDESIGN_L set FDATA = '{\"rpapp.rpF3.title\":\"" + title + "\"}' where FID = 'rpF3'");
    }

    @Test
    void anIsvsTextsFromTheServiceAreClearedWithTheirApp() throws Exception {
        // This switch routes the service's lookup through its cached bundle, so a rewritten file
        // is not seen until the app's bundle is cleared.
        System.setProperty("kd.meta_multi_lang.get_bundle.v1", "true");
        IMetadataResourceProvider service = new MetadataResourceProvider();
        assertEquals("Isv name", service.getString("rvapp", "rvF1.name", Locale.US));
        Files.writeString(files.resolve("isv1_rvapp_en_US.properties"), "rvF1.name=New isv name\n");
        assertEquals("Isv name", service.getString("rvapp", "rvF1.name", Locale.US));
        service.clearResBundleCache("rvapp", Locale.US);
        assertEquals("New isv name", service.getString("rvapp", "rvF1.name", Locale.US));
        System.clearProperty("kd.meta_multi_lang.get_bundle.v1");
    }

    @Test
    void aClearedBundleIsReadAgainFromItsFile() throws Exception {
        // A kingdee form's text is read from a file named without a developer prefix.
        Files.writeString(files.resolve("rpapp_en_US.properties"), "rpK1.name=Old\n");
        assertEquals("Old", text("rpK1.name"));
        Files.writeString(files.resolve("rpapp_en_US.properties"), "rpK1.name=New\n");
        // The bundle was cached from the first read; clearing it makes the next read load the
        // rewritten file.
        MetadataResourceFactory.getResourceProvider().clearResBundleCache("rpapp", Locale.US);
        assertEquals("New", text("rpK1.name"));
    }

    @Test
    void detectorReportsEachSourceAndTheLoadTime() {
        // The report gives the file text and the database text separately, and asking with
        // "bos-res" as the first argument gives the same report.
        Map<String, Object> report = MetadataResourceFactory.resourceDetector(null, "rpapp", "rpF1.name", "en_US", "isv1");
        assertEquals("File name", report.get("getResourceFileString"));
        assertEquals("DB name", report.get("getCustomResourceString"));
        assertEquals(report, MetadataResourceFactory.resourceDetector("bos-res", "rpapp", "rpF1.name", "en_US", "isv1"));
        // An empty resource id stops the detector with only a result message.
        assertEquals(Map.of("result", "resourceId is null."), MetadataResourceFactory.resourceDetector(null, "rpapp", "", "en_US", null));
        // The load time stays 0 until the request has a language; after that it is above 1 and the
        // same on each call.
        assertEquals(0, MetadataResourceFactory.getServiceLoadTime());
        RequestContext.get().setLang(Lang.en_US);
        long version = MetadataResourceFactory.getServiceLoadTime();
        assertTrue(version > 1);
        assertEquals(version, MetadataResourceFactory.getServiceLoadTime());
        RequestContext.get().setLang(null);
    }

    @Test
    void bundlesComeFromTheResourceFilesAndReloadWhenNewer() {
        ResourceBundleControl control = ((AbstractMetadataResourceProvider) MetadataResourceFactory.getResourceProvider())
                .getResourceBundleControl();
        // Bundle names keep the script of a locale, and the legacy code "in" becomes "id".
        assertEquals("msg_zh_Hans_CN", control.toBundleName("msg", Locale.forLanguageTag("zh-Hans-CN")));
        assertEquals("msg_id_ID", control.toBundleName("msg", new Locale("in", "ID")));
        ClassLoader loader = getClass().getClassLoader();
        ResourceBundle bundle = ResourceBundle.getBundle("rpmsg", Locale.US, control);
        assertEquals("v", bundle.getString("k"));
        // A bundle loaded up to now needs no reload; a load time of 0 is older than the file, so
        // it does.
        assertFalse(control.needsReload("rpmsg", Locale.US, "java.properties", loader, bundle, System.currentTimeMillis()));
        assertTrue(control.needsReload("rpmsg", Locale.US, "java.properties", loader, bundle, 0));
        // A bundle with no file comes back empty rather than null.
        assertFalse(control.newBundle("rpnone", Locale.US, "java.properties", loader, false).getKeys().hasMoreElements());
    }

    @Test
    void labelsReadBackFromHessianAndLinkedLabelsTakeTheProvidersText() throws Exception {
        SerializerFactory factory = new SerializerFactory();
        // Only CombineLocaleString gets the custom deserializer; returning null for all other
        // classes and for serializers leaves those to Hessian's defaults.
        factory.addFactory(new AbstractSerializerFactory() {
            @Override
            public Serializer getSerializer(Class cl) {
                return null;
            }

            @Override
            public Deserializer getDeserializer(Class cl) {
                return cl == CombineLocaleString.class ? new CombineLocaleStringHessianDeserializer() : null;
            }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output out = new Hessian2Output(bytes);
        out.writeMapBegin(CombineLocaleString.class.getName());
        // The five values are written bare, without keys, in the order the deserializer reads
        // them; the third comes back as resKDStr.
        for (String value : new String[] {"rpF1.title", "rpapp", "bos.detail", "en_US", "Title"}) {
            out.writeObject(value);
        }
        out.writeMapEnd();
        out.flush();
        Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(bytes.toByteArray()));
        in.setSerializerFactory(factory);
        CombineLocaleString combined = (CombineLocaleString) in.readObject();
        assertEquals("bos.detail", combined.getResKDStr());
        // After reading, the label takes its text from the provider, "DB title", plus the detail
        // text " ", not the written "Title".
        assertEquals("DB title ", combined.get("en_US"));

        LocaleString text = new LocaleString("en_US", "Title");
        text.setResName("rpapp");
        text.setResourceId("rpF1.title");
        LinkedMetaLocaleString linked = new LinkedMetaLocaleString(text);
        // The linked label returns the provider's database text, while its JSON keeps the wrapped
        // label's own text, "Title".
        assertEquals("DB title", linked.get("en_US"));
        assertEquals("{\"resId\":\"rpapp.rpF1.title\",\"en_US\":\"Title\"}", SerializationUtils.toJsonString(linked));
    }
}
