/*
 * Where an operation (or formula function) definition was read from: a resource XML file, the
 * t_bas_operation tables, or the extension operations of t_dm_operation.
 */
package kd.bos.entity.operate;

public enum OpDefinitionSource {
    XML,
    DB,
    DM_EXT
}
