/*
 * Stand-in for the base-data module's name version service: the names a base data object had on a
 * document's date are kept by that module. No name history is kept here, so the base data handed
 * in comes back as it is.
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
