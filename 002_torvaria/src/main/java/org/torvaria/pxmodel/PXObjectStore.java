/*
 * Keeps one Hibernate session factory over an HSQLDB file database and gives each thread its own
 * session. setup maps the base classes plus every version's added classes, updates the schema in
 * place, then seeds reference rows inside a viewWillOpen/viewHasClosed pair. Callers bracket work
 * the same way: getThreadSession opens the thread's session lazily, and viewHasClosed rolls back
 * whatever was not committed and closes it. After teardown the factory is gone and
 * getThreadSession fails until setup runs again.
 */
package org.torvaria.pxmodel;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.tool.hbm2ddl.SchemaUpdate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton over the application's database: one Hibernate session factory, and one session per
 * thread for the unit of work between viewWillOpen and viewHasClosed.
 */
public class PXObjectStore
{
    private static final Log LOG = LogFactory.getLog(PXObjectStore.class);

    /**
     * Built at class load; the constructor is private, so getInstance always returns this object.
     */
    private static final PXObjectStore _instance = new PXObjectStore();

    /**
     * The classes of the first schema; each version adds its own.
     */
    private static final List BASE_PERSISTENT_CLASSES = Arrays.asList(new Object[]
    {
        PXSystem.class,
        PXConfigurationAttribute.class,
        PXConfigurationValue.class,
        PXUserAccount.class,
        PXIdentity.class,
        PXShareMethod.class,
        PXInvitation.class,
        PXInvitationRecipient.class,
        PXShare.class,
    });

    /**
     * Every version in order; the last is the schema this code writes.
     */
    private static final PXObjectStoreVersion[] VERSIONS = { PXObjectStoreVersion0.getInstance() };

    /**
     * Null until setup succeeds and again after teardown; getThreadSession throws while it is
     * null.
     */
    private SessionFactory _sessionFactory;
    private ThreadLocal _threadSession = new ThreadLocal();

    private PXObjectStore()
    {
    }

    public static PXObjectStore getInstance()
    {
        return (_instance);
    }

    /**
     * Opens or creates the HSQLDB file database at the path, brings its schema to the latest
     * version and seeds the reference rows.
     */
    public synchronized void setup(String databasePath) throws PXObjectStoreException
    {
        try
        {
            Configuration configuration = new Configuration();
            configuration.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.HSQLDialect");
            configuration.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbcDriver");
            configuration.setProperty("hibernate.connection.url", "jdbc:hsqldb:file:" + databasePath);
            configuration.setProperty("hibernate.connection.username", "sa");
            configuration.setProperty("hibernate.connection.password", "");
            configuration.setProperty("hibernate.connection.pool_size", "5");
            configuration.setProperty("hibernate.cache.provider_class", "net.sf.hibernate.cache.HashtableCacheProvider");
            // Version classes are appended in array order after the base list.
            List classes = new ArrayList(BASE_PERSISTENT_CLASSES);
            for (int i = 0; i < VERSIONS.length; i++)
            {
                classes.addAll(VERSIONS[i].getAddedPersistentClasses());
            }
            for (Iterator classIterator = classes.iterator(); classIterator.hasNext();)
            {
                configuration.addClass((Class)classIterator.next());
            }
            // Alters the tables to match every mapped class without printing the script; it runs
            // before buildSessionFactory and seed so the tables exist when seed reads them.
            new SchemaUpdate(configuration).execute(false, true);
            _sessionFactory = configuration.buildSessionFactory();
            // seed gets its own unit of work; the finally rolls back and closes that session even
            // if seed throws.
            viewWillOpen();
            try
            {
                seed();
            }
            finally
            {
                viewHasClosed();
            }
            LOG.info("object store open at " + databasePath);
        }
        catch (HibernateException e)
        {
            throw new PXObjectStoreException(e);
        }
    }

    /**
     * Starts a unit of work on this thread; a session left over from an earlier one is dropped.
     */
    public void viewWillOpen()
    {
        try
        {
            // Any failure while dropping the old session is only logged, so the new unit of work
            // can still start.
            viewHasClosed();
        }
        catch (PXObjectStoreException e)
        {
            LOG.warn(null, e);
        }
    }

    /**
     * The session of this thread's unit of work, opened on first use.
     */
    public Session getThreadSession() throws PXObjectStoreException
    {
        Session session = (Session)_threadSession.get();
        if (session == null)
        {
            if (_sessionFactory == null)
            {
                throw new PXObjectStoreException("the object store is not set up");
            }
            try
            {
                session = _sessionFactory.openSession();
            }
            catch (HibernateException e)
            {
                throw new PXObjectStoreException(e);
            }
            _threadSession.set(session);
        }
        return (session);
    }

    /**
     * Ends this thread's unit of work: what was not committed is rolled back, and the session
     * closes.
     */
    public void viewHasClosed() throws PXObjectStoreException
    {
        Session session = (Session)_threadSession.get();
        // The slot is cleared before the rollback, so even if rollback throws, the next
        // getThreadSession opens a new session rather than returning this closed one.
        _threadSession.set(null);
        if (session != null)
        {
            try
            {
                // Discards any transaction begun on this connection but not committed; the close
                // in the finally runs either way.
                session.connection().rollback();
            }
            catch (Exception e)
            {
                throw new PXObjectStoreException(e);
            }
            finally
            {
                try
                {
                    session.close();
                }
                catch (HibernateException e)
                {
                    LOG.warn(null, e);
                }
            }
        }
    }

    /**
     * Writes the database to its files and closes it.
     */
    public synchronized void teardown()
    {
        if (_sessionFactory != null)
        {
            try
            {
                viewWillOpen();
                Session session = getThreadSession();
                // Detached from the thread slot, so this session is closed here directly and no
                // later viewHasClosed on this thread touches it.
                _threadSession.set(null);
                Statement statement = session.connection().createStatement();
                // HSQLDB's SHUTDOWN writes the database files and closes the database, run while a
                // connection is still open.
                statement.execute("SHUTDOWN");
                statement.close();
                session.close();
                _sessionFactory.close();
            }
            catch (Exception e)
            {
                LOG.warn(null, e);
            }
            // Cleared even when shutdown failed, so the store counts as closed and a later setup
            // starts over.
            _sessionFactory = null;
            LOG.info("object store closed");
        }
    }

    private void seed() throws PXObjectStoreException, HibernateException
    {
        Session session = getThreadSession();
        Transaction transaction = session.beginTransaction();
        for (int i = 0; i < PXConfigurationAttribute.CONFIGURATION_ATTRIBUTES.length; i++)
        {
            PXConfigurationAttribute attribute = PXConfigurationAttribute.CONFIGURATION_ATTRIBUTES[i];
            // Saves a new copy built from the constant only when no row has that id, so existing
            // rows are left unchanged and the shared constant is not attached to the session.
            if (session.get(PXConfigurationAttribute.class, attribute.getId()) == null)
            {
                session.save(new PXConfigurationAttribute(attribute.getId(), attribute.getName(), attribute.getAttributeType()));
            }
        }
        for (int i = 0; i < PXShareMethod.SHARE_METHODS.length; i++)
        {
            PXShareMethod method = PXShareMethod.SHARE_METHODS[i];
            if (session.get(PXShareMethod.class, method.getId()) == null)
            {
                session.save(new PXShareMethod(method.getId(), method.getName(), method.getDescription()));
            }
        }
        List systems = session.find("from PXSystem");
        // Only the first PXSystem row is used; on an empty database a new one is created and saved
        // below.
        PXSystem system = systems.isEmpty() ? new PXSystem() : (PXSystem)systems.get(0);
        if (system.getCreationDate() == null)
        {
            system.setCreationDate(new Date());
        }
        // With one entry in VERSIONS this is 0; a row whose version is not 0, such as one never
        // set, gets 0 and a new update date.
        Integer latestVersion = new Integer(VERSIONS.length - 1);
        if (!latestVersion.equals(system.getSchemaVersion()))
        {
            system.setSchemaVersion(latestVersion);
            system.setSchemaUpdateDate(new Date());
        }
        session.saveOrUpdate(system);
        // The commit is what keeps the seeded rows, since viewHasClosed in setup rolls back
        // anything uncommitted.
        transaction.commit();
    }
}
