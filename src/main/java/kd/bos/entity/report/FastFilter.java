/*
 * The fast filter of a report (the search box above the grid). FilterInfo only carries it from the
 * form to the report's query; nothing in this module reads it.
 */
package kd.bos.entity.report;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FastFilter implements Serializable {

    private static final long serialVersionUID = 1L;
}
