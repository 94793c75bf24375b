/*
 * Stand-in for the data-entity layer's EntryInfo: the paging state of an entry that a data model
 * reports (IEntryOperate.getEntryPageInfo). Nothing in this module reads a member, so it holds
 * none.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class EntryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
