/*
 * Stand-in for the platform's metadata service: the runtime metadata of entities and forms, their
 * versions, and the clouds, as the metadata database keeps them.
 */
package kd.bos.service.metadata;

import java.util.Collection;
import java.util.Map;

public interface MetadataService {
    /** The runtime metadata text of a kind (RuntimeMetaType code) for a number and key; null when none. */
    String loadEntityRuntimeMeta(String number, short metaType, String key);

    /** The runtime version of each number that has runtime metadata. */
    Map<String, String> batchLoadRuntimeMetadataVersion(Collection<String> numbers);

    void rebuildFormRuntimeMeta(String number);

    /** The number of the form or entity with the id; null when none. */
    String getFormNumberById(String id);

    /** The term's value per language for a form's resource; null when none. */
    Map<String, String> loadFormRuntimeTermValueFromCache(String formNumber, String resourceId);

    /** Each cloud's id with its settings as JSON. */
    Map<String, String> loadAllCloudInfo();
}
