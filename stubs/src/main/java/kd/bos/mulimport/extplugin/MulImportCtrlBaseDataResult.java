/*
 * Stand-in for the multi-import plug-in's result of checking base data before an import.
 */
package kd.bos.mulimport.extplugin;

public class MulImportCtrlBaseDataResult {
}
