/*
 * Collects the metadata of one schema: its columns, entry entities, parent-child dimensions and an
 * optional suggested default schema id. This is what IQingDataProvider.getMeta returns. Elements
 * can only be added, one at a time, and null arguments are skipped. The getters return read-only
 * views, which still reflect later additions, while the contained objects themselves remain
 * mutable.
 */
package kd.bos.entity.qing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class QingMeta implements Serializable{
	//列元信息
	private List<Field> columns = new ArrayList<Field>();
	//分录实体
	private List<EntryEntity> entryEntities = new ArrayList<EntryEntity>();
	//默认模型（建议第一个被选择的模型）
	private String suggestedDefaultSchemaId;
	//父子维度
	private List<ParentChildDimension> parentChildDimensions = new ArrayList<ParentChildDimension>();
	
	/**
	 * A null argument is silently dropped. There is no duplicate check, so the same Field can
	 * appear twice.
	 */
	public void addColumn(Field column){
        if(column != null){
            columns.add(column);
        }
	}

	public void addEntryEntity(EntryEntity entryentity){
        if(entryentity != null){
            entryEntities.add(entryentity);
        }
	}

	public List<Field> getColumns(){
		// The returned view cannot be modified but follows the live list, so columns added later
		// show up in it.
		return Collections.unmodifiableList(columns);
	}

	public List<EntryEntity> getEntryEntities(){
		return Collections.unmodifiableList(entryEntities);
	}

	/**
	 * Stays null until it is set.
	 */
	public String getSuggestedDefaultSchemaId() {
		return suggestedDefaultSchemaId;
	}

	public void setSuggestedDefaultSchemaId(String suggestedDefaultSchemaId) {
		this.suggestedDefaultSchemaId = suggestedDefaultSchemaId;
	}
	
    /**
     * @param parentChildDimension {@link ParentChildDimension}
     */
	public void addParentChildDimension(ParentChildDimension parentChildDimension) {
        if(parentChildDimension != null){
        	parentChildDimensions.add(parentChildDimension);
        }
	}
	
	/**
	 * @return List&lt;ParentChildDimension&gt;
	 */
	public List<ParentChildDimension> getParentChildDimensions() {
		return Collections.unmodifiableList(parentChildDimensions);
	}
}
