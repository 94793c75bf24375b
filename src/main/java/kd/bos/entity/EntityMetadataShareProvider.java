/*
 * The metadata provider used when metadata is shared between tenants (ShareMetaUtil creates it by
 * name): it reads the runtime metadata from the shared store, which is the store the
 * MetadataService keeps, so it reads as EntityMetadataProvider does; the caches put what it gives
 * in the regions of the metadata's ISV.
 */
package kd.bos.entity;

public class EntityMetadataShareProvider extends EntityMetadataProvider {
}
