/*
 * Stand-in for the data-entity layer's IMetaResourceFactory: hands out the metadata resource
 * provider that looks up translated texts.
 */
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.entity.IMetadataResourceProvider;

public interface IMetaResourceFactory {
    IMetadataResourceProvider getProvider();
}
