/*
 * Persistable record of the database schema version plus its creation and last schema-update
 * dates, exposed as plain properties with no validation.
 */
package org.torvaria.pxmodel;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * POJO for persisting the schema version and related dates.
 */
public class PXSystem extends PXPersistentObject {

    private static final Log LOG = LogFactory.getLog(PXSystem.class);

    /**
     * Boxed Integer so the version can be null until it is set.
     */
    private Integer _schemaVersion;
    private Date _creationDate;
    private Date _schemaUpdateDate;


    /**
     * Passes a null id to PXPersistentObject; all three fields remain null until their setters
     * run.
     */
    public PXSystem() {
        this(null);
    }

    public PXSystem(String id) {
        super(id);
    }


    public Integer getSchemaVersion() {
        return _schemaVersion;
    }

    public void setSchemaVersion(Integer schemaVersion) {
        _schemaVersion = schemaVersion;
    }


    public Date getSchemaUpdateDate() {
        return _schemaUpdateDate;
    }

    public void setSchemaUpdateDate(Date schemaUpdateDate) {
        _schemaUpdateDate = schemaUpdateDate;
    }


    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
    }
}
