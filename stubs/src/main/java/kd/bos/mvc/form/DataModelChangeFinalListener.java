/*
 * Stand-in for the form runtime's final data-model listener: a listener of this type runs after
 * every other listener of a model. ModelEventProxy looks the type up by name; it declares nothing
 * of its own.
 */
package kd.bos.mvc.form;

public interface DataModelChangeFinalListener {
}
