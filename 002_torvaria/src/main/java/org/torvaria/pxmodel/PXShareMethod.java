/*
 * Persistable share method carrying an id, a name and a description, with four fixed constants and
 * a name lookup that returns the matching constant instance.
 */
package org.torvaria.pxmodel;

/**
 * POJO for persisting an album share method.
 */
public class PXShareMethod extends PXPersistentObject {

    private String _name;
    private String _description;


    /**
     * Chains down with a null id, so name and description also stay null and toString returns null
     * until setName is called.
     */
    public PXShareMethod() {
        this(null);
    }

    public PXShareMethod(String id) {
        this(id, null, null);
    }

    public PXShareMethod(String id, String name, String description) {
        super(id);

        setName(name);
        setDescription(description);
    }


    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }


    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * The name doubles as the lookup key for fromString, so changing a constant's name changes
     * which text maps to it.
     */
    public String toString() {
        return getName();
    }


    /**
     * Accepts a text value and returns the corresponding
     * shareMethod or null.
     *
     * @param nameString text representation of a shareMethod
     * @return shareMethod value or null
     */
    public static PXShareMethod fromString(String nameString) {
        // Matching is exact and case-sensitive through equals; a null or unknown name yields null,
        // and the first match in array order wins.
        PXShareMethod shareMethod = null;

        if (nameString != null) {
            for (int i = 0; i < SHARE_METHODS.length; i++) {
                if (nameString.equals(SHARE_METHODS[i].toString())) {
                    shareMethod = SHARE_METHODS[i];
                    break;
                }
            }
        }

        return shareMethod;
    }

    /**
     * These constants must stay declared above SHARE_METHODS, because static fields initialize in
     * text order and the array would otherwise capture nulls.
     */
    public static final PXShareMethod PUBLIC = new PXShareMethod("1", "public", "with public");

    public static final PXShareMethod URL = new PXShareMethod("2", "url", "by anonymous URL");

    public static final PXShareMethod LIST = new PXShareMethod("3", "list", "with listed contacts");

    public static final PXShareMethod PRIVATE = new PXShareMethod("4", "private", "with no one");

    /**
     * Defined share methods.
     */
    public static final PXShareMethod[] SHARE_METHODS =
            new PXShareMethod[] {PUBLIC, URL, LIST, PRIVATE };

}
