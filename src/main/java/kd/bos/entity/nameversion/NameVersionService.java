/*
 * Gives the name version of a base data object that a document shows: the names the base data had
 * on the document's date. This module keeps no name history (the base data module does), so the
 * object is the version there is and comes back as it is.
 */
package kd.bos.entity.nameversion;

import kd.bos.dataentity.entity.DynamicObject;

public class NameVersionService {

    private static final NameVersionService INSTANCE = new NameVersionService();

    private NameVersionService() {
    }

    public static NameVersionService getInstance() {
        return INSTANCE;
    }

    public DynamicObject getNameVersionData(DynamicObject baseData, DynamicObject dataEntity) {
        return baseData;
    }
}
