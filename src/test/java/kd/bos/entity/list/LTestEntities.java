/*
 * Supplies the list and report tests with their entities. The static block runs once when the
 * class loads: it sets the context account and inserts the runtime metadata of the base data and
 * then of the bill, each read from the XML beside this class. bill and type then read these types
 * through EntityMetadataCache, and create and set build DynamicObjects from name-value pairs.
 */
package kd.bos.entity.list;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * The test entities of the list and report tests: the bill l_bill (read from its XML file) and the
 * base data it refers to (l_material, l_currency, l_unit, l_org), kept as runtime metadata.
 */
public final class LTestEntities {

    static {
        RequestContext.getOrCreate().setAccountId("lacct");
        try (Connection con = DB.connect(); PreparedStatement ps = con.prepareStatement(
                "insert into T_META_ENTITYRUNTIME (FNUMBER, FID, FDATA) values (?, ?, ?)")) {
            for (String number : new String[] {"l_material", "l_currency", "l_unit", "l_org", "l_bill"}) {
                // The resource is resolved relative to this class's package, so each XML file sits
                // next to the class.
                try (InputStream in = LTestEntities.class.getResourceAsStream(number + ".xml")) {
                    ps.setString(1, number);
                    ps.setString(2, number);
                    // The entity number fills both FNUMBER and FID.
                    ps.setString(3, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                // One insert runs per file, after its text has been read and the stream closed.
                ps.execute();
            }
        } catch (SQLException e) {
            // Checked failures are wrapped in unchecked exceptions, so any failure here stops the
            // class from initialising.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private LTestEntities() {
    }

    public static MainEntityType bill() {
        // The bill is read from its XML URL, while the other types are read by number.
        return EntityMetadataCache.getDataEntityType(LTestEntities.class.getResource("l_bill.xml"));
    }

    public static MainEntityType type(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }

    /** A new object of the type a property of the type holds (its record, entry row or row). */
    public static DynamicObject create(IDataEntityType type, String prop, Object... namesAndValues) {
        IDataEntityProperty p = type.getProperties().get(prop);
        // Entry and multi-base-data properties hold rows of their item type; any other property is
        // cast to a complex property and yields its complex type.
        Object t = p instanceof EntryProp ? ((EntryProp) p).getItemType()
                : p instanceof MulBasedataProp ? ((MulBasedataProp) p).getItemType()
                : ((IComplexProperty) p).getComplexType();
        return set(new DynamicObject((DynamicObjectType) t), namesAndValues);
    }

    public static DynamicObject set(DynamicObject obj, Object... namesAndValues) {
        // Arguments go in name-value pairs, for example set(obj, "qty", 3, "name", "A"); an odd
        // count reads past the end of the array and throws.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            obj.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return obj;
    }
}
