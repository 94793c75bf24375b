/*
 * Loads the sales order's runtime metadata straight from example/order.xml through
 * EntityMetadataCache and prints what a few lookups give on it: the entity's name and table, its
 * entities, the property that findProperty returns for the upper-case key "QTY" and the entity
 * holding it, the fields of the "lines" entry, a sub-entity type cut down to two properties, and
 * how the billno text field judges two values against its data scope.
 */
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

/** Loads the sales order in order.xml and prints what a few of the module's jobs give on it. */
public class Example {
    public static void main(String[] args) throws Exception {
        MainEntityType order = EntityMetadataCache.getDataEntityType(Path.of("example", "order.xml").toUri().toURL());
        System.out.println("entity: " + order.getName() + " (table " + order.getAlias() + ")");
        System.out.println("entities: " + order.getAllEntities().keySet());

        IDataEntityProperty qty = order.findProperty("QTY");
        System.out.println("findProperty(\"QTY\"): " + qty.getName() + " in " + qty.getParent().getName());
        EntityType lines = order.getAllEntities().get("lines");
        System.out.println("fields of the entry: " + lines.getFields().keySet());

        // Keys use "entry.field" for an entry's fields and a bare name for the main entity's; the
        // printout shows which properties the sub-type and its entry keep.
        EntityType sub = order.getSubEntityType(List.of("lines.qty", "billno"));
        System.out.println("sub-entity type: " + sub.getExtendName() + " with " + names(sub)
                + ", its entry with " + names(((EntryProp) sub.getProperty("lines")).getItemType()));

        TextProp billno = (TextProp) order.findProperty("billno");
        for (String value : new String[] {"SO-0001", "SO-0001-2024"}) {
            System.out.println("billno \"" + value + "\": "
                    + (billno.checkScope(value) ? "fits" : billno.getDataScopeMessage(value)));
        }
    }

    private static List<String> names(IDataEntityType type) {
        List<String> names = new ArrayList<>();
        type.getProperties().forEach(p -> names.add(p.getName()));
        return names;
    }
}
