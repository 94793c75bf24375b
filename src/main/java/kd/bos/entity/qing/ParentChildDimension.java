/*
 * Models a hierarchical dimension by pairing an id field with a parent-id field, plus an optional
 * display field and an optional sort field. Every field attached through the constructors or
 * setters is tagged with the dimension's name via Field.setGroup. As a result, the fields
 * themselves record which dimension they belong to.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class ParentChildDimension implements Serializable{

	/**
	 * 指定父子维度必要字段
	 */
	public enum Necessary{
		Indispensable,
		
		RootRepresented
	}
	
	private String name;
	private String alias;
	private Field id;
	private Field parentId;
	private Field defaultDisplayName;
	private Field sortAccording;
	private Necessary necessary;
	
	public ParentChildDimension() {
		
	}
	
	public ParentChildDimension(String name, Field id, Field parentId) {
		// Throws an exception with no message. For example, a name of "   " trims to length 0 and
		// is rejected.
		if (id == null || parentId == null || name == null || name.trim().length() == 0 ) throw new IllegalArgumentException();
		// The name is trimmed before it is stored, so " dept " becomes "dept" for the name, the
		// default alias and every field's group.
		name = name.trim();
		this.name = name;
		this.alias = name;
		this.id = id;
		id.setGroup(name);
		this.parentId = parentId;
		parentId.setGroup(name);
	}
	
	public ParentChildDimension(String name, String alias, Field id, Field parentId) {
		// Delegating first runs the validation and group tagging, and only then is the alias
		// overridden. The alias itself is not checked and may be null.
		this( name, id, parentId);
		this.alias = alias;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public Field getId() {
		return id;
	}
	
	public Field getParentId() {
		return parentId;
	}
	
	public void setDefaultDisplayName(Field defaultDisplayName) {
		// A null argument is ignored and the previous value stays, so this setter cannot clear the
		// field. setSortAccording behaves the same way.
		if (defaultDisplayName != null) {
			this.defaultDisplayName = defaultDisplayName;
			defaultDisplayName.setGroup(name);
		}
	}
	
	public Field getDefaultDisplayName() {
		return defaultDisplayName;
	}
	
	public void setSortAccording(Field sortAccording) {
		if (sortAccording != null) {
			this.sortAccording = sortAccording;
			sortAccording.setGroup(name);
		}
	}
	
	public Field getSortAccording() {
		return sortAccording;
	}
	
	public Necessary getNecessary() {
		return necessary;
	}	
	
	public void setNecessary(Necessary necessary) {
		this.necessary = necessary;
	}

	/**
	 * Only tags the field's group; the field is not stored in this dimension.
	 */
	void addOtherFiled(Field other) {
		if (other != null) other.setGroup(this.name);
	}
}
