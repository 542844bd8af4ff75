package org.torvaria.pxmodel;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Criteria;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.expression.Expression;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXCipher;
import org.torvaria.pxfoundation.PXPasswordGenerator;
import org.torvaria.pxfoundation.SZQualifier;

//---------------------------------------------------------------------------
// Class:       PXUserAccount
//
// Description: A user account object stores the username and password
//              needed for a particular person to login into the systems.
//
//---------------------------------------------------------------------------

public class PXUserAccount extends PXPersistentObject {

    //-----------------------------------------------------------------------
    // Member Variable(s)
    //-----------------------------------------------------------------------

    private static final Log LOG = LogFactory.getLog(PXUserAccount.class);

    public static final Boolean DEFAULT_IS_ADMIN = Boolean.FALSE;

    private static final byte AUTO_GENERATED_PASSWORD_LENGTH = 6;

    //-----------------------------------------------------------------------
    // Private Instance Variable Accessors
    //-----------------------------------------------------------------------

    private String _username;
    private String _password;
    private String _clearPassword;
    private Boolean _isAdmin = DEFAULT_IS_ADMIN;

    private PXPerson _person;

    private Set _configurationValues;

    private Type _type;

    //-----------------------------------------------------------------------
    // Constructor(s)
    //-----------------------------------------------------------------------

    public PXUserAccount() {
        this( null, null );
    }

    public PXUserAccount( String username, String clearPassword ) {
        super( null );
        this.setUsername( username );
        this.setPasswordFromClear( clearPassword );
    }

    //-----------------------------------------------------------------------
    // Class Methods
    //-----------------------------------------------------------------------
    // existsConfiguredAdminAccount
    //-----------------------------------------------------------------------

    public static Boolean existsConfiguredAdminAccount() {
        Boolean exists = Boolean.FALSE;
        PXUserAccount anAdminAccount = getAdminAccount();
        if ( anAdminAccount != null ) {
            try {
                if ( anAdminAccount.getConfiguration(PXConfigurationAttribute.IMAGE_ROOT) != null ) {
                    exists = Boolean.TRUE;
                }
            }
            catch ( Exception e ) {
                LOG.warn( null, e );
            }
        }
        return exists;
    }

    //-----------------------------------------------------------------------
    // unconfigureAdminAccount
    //-----------------------------------------------------------------------

    public static void unconfigureAdminAccount() {
        PXUserAccount anAdminAccount = getAdminAccount();
        if ( anAdminAccount != null ) {
            anAdminAccount.setConfiguration( PXConfigurationAttribute.IMAGE_ROOT, null );
            saveAccount( anAdminAccount );
        }

    }

    //-----------------------------------------------------------------------
    // getAdminAccount ()
    //-----------------------------------------------------------------------
    // Fetch the account with isAdmin set.  If none exists, create one.
    //-----------------------------------------------------------------------

    public static PXUserAccount getAdminAccount() {

        //
        // Local Variable(s)
        //

        PXUserAccount adminAccount = null;

        //
        // Fetch the isAdmin account(s)
        //

        try {

            List someAccounts = fetchAccounts( null, null, Boolean.TRUE );

            //
            // If we found exactly one, return it
            //

            if ( ( someAccounts != null ) && ( someAccounts.size() > 0 ) ) {

                if ( someAccounts.size() == 1 ) {
                    adminAccount = (PXUserAccount) someAccounts.get( 0 );
                }
                else {
                    String aMessage = "more than 1 admin account!";
                    LOG.warn( aMessage );
                }

            }

            //
            // No account found, so create a new one
            //

            else {
                adminAccount = createAdminAccount();
            }

        }
        catch ( Exception e ) {
            LOG.warn( null, e );
        }

        //
        // Return the account object
        //

        return adminAccount;
    }

    //-----------------------------------------------------------------------
    // ensureViewerAccount
    //-----------------------------------------------------------------------

    public static PXUserAccount ensureViewerAccount( String emailAddress ) {

        //
        // Local Variable(s)
        //

        PXUserAccount viewerAccount = null;

        //
        // Does a viewer account already exist?
        //

        if ( emailAddress != null ) {

            //
            // First attempt to fetch it
            //

            viewerAccount = getViewerAccount( emailAddress );

            //
            // If it didn't exist, create a new account
            //

            if ( viewerAccount == null ) {
                viewerAccount = createViewerAccount( emailAddress );
            }
        }

        //
        // Return what we found or created
        //

        return viewerAccount;
    }

    //-----------------------------------------------------------------------
    // getViewerAccount
    //-----------------------------------------------------------------------

    public static PXUserAccount getViewerAccount( String emailAddress ) {

        //
        // Local Variable(s)
        //

        PXUserAccount viewerAccount = null;

        //
        // Attempt to fetch the specified account
        //

        try {

            //
            // Fetch the user account using the method that takes state parameters
            //

            if ( emailAddress != null ) {
                List someAccounts = fetchAccounts( emailAddress, null, Boolean.FALSE );

                //
                // If we found exactly one, return it
                //

                if ( ( someAccounts != null ) && ( someAccounts.size() > 0 ) ) {

                    if ( someAccounts.size() == 1 ) {

                        PXUserAccount anAccount = (PXUserAccount) someAccounts.get(0);

                        //
                        // Make sure this account belongs to a person that belongs
                        // to the admin's network.  If not, don't return it - we'll
                        // attempt to create a new one
                        //

                        PXPerson aPerson = anAccount.getPerson();

                        if ( ( aPerson != null ) && aPerson.isContactOfAdmin() ) {
                            viewerAccount = anAccount;
                        }

                    }

                    //
                    // Guess we can have any number of viewerAccounts,
                    // since the username is their email address, which
                    // is of course unique.  Therefore, more than one
                    // account with the same username is truly an
                    // uprecedented situation!!!
                    //

                    else {
                        String aMessage = "more than 1 account for same username: " + emailAddress;
                        LOG.warn( aMessage );
                    }
                }

            }
        }
        catch ( Exception e ) {
            LOG.warn( null, e );
        }

        //
        // Return the account object
        //

        return viewerAccount;
    }

    //-----------------------------------------------------------------------
    // createViewerAccount
    //-----------------------------------------------------------------------

    static PXUserAccount createViewerAccount( String emailAddress ) {

        //
        // Local Variable(s)
        //

        PXUserAccount viewerAccount = null;

        //
        // Does the email account match up with a contact of the Admin?
        //

        if ( emailAddress != null ) {
            PXUserAccount anAdminAccount = getAdminAccount();
            if ( anAdminAccount != null ) {
                PXPerson anAdmin = anAdminAccount.getPerson();
                if ( anAdmin != null ) {

                    PXPerson aViewer = anAdmin.getContactForPrimaryAddress( emailAddress );
                    if ( aViewer != null ) {

                        //
                        // Create a new account
                        //

                        String aPassword = PXPasswordGenerator.generate( AUTO_GENERATED_PASSWORD_LENGTH );
                        viewerAccount = new PXUserAccount( emailAddress, null );
                        viewerAccount.storeClearPassword( aPassword );

                        //
                        // Add it to the Person, and we're done
                        //

                        Transaction aTransaction = null;

                        try {
                            Session aSession = PXObjectStore.getInstance().getThreadSession();
                            aTransaction = aSession.beginTransaction();

                            aViewer.linkUserAccount( viewerAccount );

                            aTransaction.commit();
                        }
                        catch ( Exception e ) {
                            LOG.warn( null, e );
                            if ( aTransaction != null ) {
                                try {
                                    aTransaction.rollback();
                                }
                                catch ( Exception ignored ) {
                                }
                            }
                            viewerAccount = null;
                        }
                    }
                }
            }
        }

        //
        // Return the new account object
        //

        return viewerAccount;
    }

    //-----------------------------------------------------------------------
    // fetchAccount
    //-----------------------------------------------------------------------

    public static PXUserAccount fetchAccount( String username, String clearPassword, Boolean isAdmin ) {

        //
        // Local Variable(s)
        //

        PXUserAccount fetchedAccount = null;

        //
        // Attempt to fetch the account(s)
        //

        List someAccounts = fetchAccounts( username, clearPassword, isAdmin );

        //
        // If we found exactly one, return it
        //

        if ( ( someAccounts != null ) && ( someAccounts.size() == 1 ) ) {
            fetchedAccount = (PXUserAccount) someAccounts.get( 0 );
        }

        //
        // Return the account object
        //

        return fetchedAccount;
    }

    //-----------------------------------------------------------------------
    // fetchAccounts
    //-----------------------------------------------------------------------

    public static List fetchAccounts( String username, String clearPassword, Boolean isAdmin ) {

        //
        // Local Variable(s)
        //

        List fetchedAccounts = null;

        //
        // Attempt to fetch the account(s)
        //

        try {
            Session aSession = PXObjectStore.getInstance().getThreadSession();
            Criteria aCriteria = aSession.createCriteria( PXUserAccount.class );

            if ( username != null ) {
                aCriteria.add( Expression.eq("username", username) );
            }

            if ( clearPassword != null ) {
                String aCipherPassword = PXCipher.getCipherText( clearPassword );
                aCriteria.add( Expression.eq("password", aCipherPassword) );
            }

            if ( isAdmin != null ) {
                aCriteria.add( Expression.eq("isAdmin", isAdmin) );
            }

            fetchedAccounts = aCriteria.list();
        }
        catch ( Exception e ) {
            LOG.warn( null, e );
        }

        //
        // Return the account list object
        //

        return fetchedAccounts;
    }

    //-----------------------------------------------------------------------
    // fetchAccount
    //-----------------------------------------------------------------------

    public static PXUserAccount fetchAccount( String accountId ) {

        //
        // Local Variable(s)
        //

        PXUserAccount fetchedAccount = null;

        //
        // Attempt to fetch the account
        //

        if ( accountId != null ) {
            try {
                Session aSession = PXObjectStore.getInstance().getThreadSession();
                fetchedAccount = (PXUserAccount) aSession.load( PXUserAccount.class, accountId );
            }
            catch ( Exception e ) {
                LOG.warn( null, e );
            }
        }

        //
        // Return the account object
        //

        return fetchedAccount;
    }

    //-----------------------------------------------------------------------
    // saveAccount
    //-----------------------------------------------------------------------

    public static void saveAccount( PXUserAccount userAccount ) {
        if ( userAccount != null ) {
            Transaction aTransaction = null;
            try {
                Session aSession = PXObjectStore.getInstance().getThreadSession();
                aTransaction = aSession.beginTransaction();
                aSession.saveOrUpdate( userAccount );
                aTransaction.commit();
            }
            catch ( Exception e ) {
                LOG.warn( null, e );
                if ( aTransaction != null ) {
                    try {
                        aTransaction.rollback();
                    }
                    catch ( Exception ignored ) {
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------
    // createAdminAccount
    //-----------------------------------------------------------------------

    private static PXUserAccount createAdminAccount() {

        //
        // Local Variable(s)
        //

        PXUserAccount adminAccount;

        //
        // First create a PXUserAccount object with the given parameters
        //

        adminAccount = new PXUserAccount();

        //
        // The admin account must have an associated person.  Let's create one
        //

        PXEmailAddress anAddress = new PXEmailAddress();
        PXPerson aPerson = new PXPerson( null, anAddress );
        aPerson.linkUserAccount( adminAccount );

        //
        // The admin account is the account used to compose network
        // content.  Let's make sure this account is the admin account.
        //

        adminAccount.setIsAdmin( Boolean.TRUE );

        //
        // Return the new account
        //

        return adminAccount;
    }

    //-----------------------------------------------------------------------
    // Public Instance Methods
    //-----------------------------------------------------------------------
    // setPassword
    //-----------------------------------------------------------------------

    public void setPassword( String password ) {
        _password = password;
    }

    //-----------------------------------------------------------------------
    // getPassword
    //-----------------------------------------------------------------------

    public String getPassword() {
        return _password;
    }

    //-----------------------------------------------------------------------
    // getClearPassword
    //-----------------------------------------------------------------------

    public String getClearPassword() {
        return _clearPassword;
    }

    //-----------------------------------------------------------------------
    // setClearPassword
    //-----------------------------------------------------------------------

    public void setClearPassword( String clearPassword ) {
        _clearPassword = clearPassword;
    }

    //-----------------------------------------------------------------------
    // getUsername
    //-----------------------------------------------------------------------

    public String getUsername() {
        return _username;
    }

    //-----------------------------------------------------------------------
    // setUsername
    //-----------------------------------------------------------------------

    public void setUsername( String username ) {
        _username = username;
    }

    //-----------------------------------------------------------------------
    // getPerson
    //-----------------------------------------------------------------------

    public PXPerson getPerson() {
        return _person;
    }

    //-----------------------------------------------------------------------
    // getIsAdmin
    //-----------------------------------------------------------------------

    public Boolean getIsAdmin() {
        return _isAdmin;
    }

    //-----------------------------------------------------------------------
    // setIsAdmin
    //-----------------------------------------------------------------------

    public void setIsAdmin( Boolean isAdmin ) {
        _isAdmin = isAdmin;
    }

    //-----------------------------------------------------------------------
    // setPerson
    //-----------------------------------------------------------------------

    public void setPerson( PXPerson person ) {
        _person = person;
    }

    //-----------------------------------------------------------------------
    // getConfigurationValues
    //-----------------------------------------------------------------------

    public Set getConfigurationValues() {
        return _configurationValues;
    }

    //-----------------------------------------------------------------------
    // setConfigurationValues
    //-----------------------------------------------------------------------

    public void setConfigurationValues( Set configurationValues ) {
        _configurationValues = configurationValues;
    }

    //-----------------------------------------------------------------------
    // storeClearPassword
    //-----------------------------------------------------------------------

    public void storeClearPassword( String clearPassword ) {
        setPasswordFromClear( clearPassword );
        setClearPassword( clearPassword );
    }

    //-----------------------------------------------------------------------
    // getType
    //-----------------------------------------------------------------------

    public Type getType() {
        if ( _type == null ) {
            _type = Type.VIEWER;
            Boolean isAdmin = getIsAdmin();
            if ( ( isAdmin != null ) && isAdmin.booleanValue() ) {
                _type = Type.COMPOSER;
            }
        }
        return _type;
    }

    //-----------------------------------------------------------------------
    // setPasswordFromClear
    //-----------------------------------------------------------------------

    public void setPasswordFromClear( String clearPassword ) {
        if ( clearPassword != null ) {
            String aCipherPassword = PXCipher.getCipherText( clearPassword );
            setPassword( aCipherPassword );
        }
    }

    //-----------------------------------------------------------------------
    // getConfiguration - get value of given configuration attribute
    //-----------------------------------------------------------------------

    public Object getConfiguration( PXConfigurationAttribute attribute ) {

        //
        // Local Variable(s)
        //

        Object configuration = null;

        //
        // Check args
        //

        if ( attribute != null ) {
            try {

                //
                // Attempt to loop through the config values associated with
                // this collection, and find a value with our specified key
                //

                Set someConfigurationValues = this.getConfigurationValues();
                if ( ( someConfigurationValues != null ) && ( someConfigurationValues.size() > 0 ) ) {
                    SZQualifier aQualifier = new SZQualifier.KeyValue( "attribute", "equal", attribute );
                    Collection someMatching = SZQualifier.filteredCollectionWithQualifier( someConfigurationValues, aQualifier );
                    if ( someMatching != null ) {
                        if ( someMatching.size() == 1 ) {
                            PXConfigurationValue aValue = (PXConfigurationValue) someMatching.iterator().next();
                            configuration = aValue.getValue();
                        }
                        else if ( someMatching.size() > 1 ) {
                            String aMessage = "cannot have more than one value for attribute: " + attribute;
                            throw new PXObjectStoreException( aMessage );
                        }
                    }

                }

            }
            catch ( Exception e ) {
                LOG.warn( null, e );
            }

            //
            // Return the Configuration object
            //

            return configuration;
        }

        //
        // If one of the args is null, can't do anything constructive
        //

        else {
            String aMessage = "PXUserAccount.getConfigurationAttribute does not accept null args";
            throw new IllegalArgumentException( aMessage );
        }
    }

    //-----------------------------------------------------------------------
    // setConfiguration
    //-----------------------------------------------------------------------

    public void setConfiguration( PXConfigurationAttribute attribute, Object value ) {

        //
        // Check args
        //

        if ( attribute != null ) {
            try {

                //
                // Non-null value - set value if exists, otherwise create and set new value
                //

                if ( value != null ) {

                    PXConfigurationValue aConfigurationValue = this.getConfigurationValue( attribute );

                    //
                    // Found a value, so assign the new object for this key
                    //

                    if ( aConfigurationValue != null ) {
                        aConfigurationValue.setValue( aConfigurationValue.getAttribute(), value );
                    }

                    //
                    // Value not found, so create one, and add it to this collection
                    //

                    else {
                        aConfigurationValue = new PXConfigurationValue( attribute, value );
                        this.addConfigurationValue( aConfigurationValue );
                    }

                }

                //
                // Null value - remove from collection and delete value
                //

                else {
                    this.removeConfigurationValue( attribute );
                }

            }
            catch ( Exception e ) {
                LOG.warn( null, e );
            }
        }

        //
        // If one of the args is null, can't do anything constructive
        //

        else {
            String aMessage = "PXUserAccount.setConfigurationValue does not accept null args";
            throw new IllegalArgumentException( aMessage );
        }
    }

    //-----------------------------------------------------------------------
    // Private Methods
    //-----------------------------------------------------------------------
    // addConfigurationValue
    //-----------------------------------------------------------------------

    private void addConfigurationValue( PXConfigurationValue aConfigurationValue ) {

        //
        // Check args
        //

        if ( aConfigurationValue != null ) {

            //
            // Set up our values Collection if it doesn't already exist
            //

            Set allValues = getConfigurationValues();
            if ( allValues == null ) {
                allValues = new HashSet();
                this.setConfigurationValues( allValues );
            }

            //
            // Add this value to the collection
            //

            allValues.add( aConfigurationValue );

        }
    }

    //-----------------------------------------------------------------------
    // getConfigurationValue
    //-----------------------------------------------------------------------

    private PXConfigurationValue getConfigurationValue( PXConfigurationAttribute attribute )
        throws PXObjectStoreException {

        //
        // Local Variable(s)
        //

        PXConfigurationValue configurationValue = null;

        //
        // Check args
        //

        if ( attribute != null ) {

            //
            // Attempt to loop through the config values associated with
            // this collection, and find a value with our specified key
            //

            Set someConfigurationValues = this.getConfigurationValues();
            if ( ( someConfigurationValues != null ) && ( someConfigurationValues.size() > 0 ) ) {
                SZQualifier aQualifier = new SZQualifier.KeyValue( "attribute", "equal", attribute );
                Collection someMatching = SZQualifier.filteredCollectionWithQualifier( someConfigurationValues, aQualifier );
                if ( someMatching != null ) {
                    if ( someMatching.size() == 1 ) {
                        configurationValue = (PXConfigurationValue) someMatching.iterator().next();
                    }
                    else if ( someMatching.size() > 1 ) {
                        String aMessage = "cannot have more than one value for attribute: " + attribute;
                        throw new PXObjectStoreException( aMessage );
                    }
                }

            }

        }

        //
        // Return the Configuration object
        //

        return configurationValue;
    }

    //-----------------------------------------------------------------------
    // removeConfigurationValue
    //-----------------------------------------------------------------------

    private void removeConfigurationValue( PXConfigurationAttribute attribute )
        throws PXObjectStoreException {

        //
        // Check args
        //

        if ( attribute != null ) {

            //
            // Try to find the config value we're trying to remove
            //

            PXConfigurationValue aValue = this.getConfigurationValue( attribute );

            //
            // If the value exists, remove and delete it
            //

            if ( aValue != null ) {

                Set allValues = getConfigurationValues();
                allValues.remove( aValue );

                Session aSession = PXObjectStore.getInstance().getThreadSession();
                if ( aSession != null ) {
                    try {
                        aSession.delete( aValue );
                    }
                    catch ( HibernateException e ) {
                        LOG.warn( null, e );
                        throw new PXObjectStoreException( e );
                    }
                }
            }

        }

        //
        // If one of the args is null, can't do anything constructive
        //

        else {
            String aMessage = "PXUserAccount.removeConfigurationValue does not accept null args";
            throw new IllegalArgumentException( aMessage );
        }

    }

    //-----------------------------------------------------------------------
    // toString
    //-----------------------------------------------------------------------

    public String toString() {
        StringBuffer aBuffer = new StringBuffer( super.toString() );
        aBuffer.append( " { username=" ).append( this.getUsername() ).append( " }" );
        return aBuffer.toString();
    }

    //-----------------------------------------------------------------------
    // Type (public static inner class)
    //-----------------------------------------------------------------------

    /**
     * This is an association/extension class that represents different types of users.
     * Currently two types are defined: 'Composer' and 'Viewer'.
     */

    public static class Type {

        //-------------------------------------------------------------------
        // Member Variable(s)
        //-------------------------------------------------------------------

        private static final Log LOG = LogFactory.getLog(PXUserAccount.Type.class);

        private static final int COMPOSER_INT_VALUE = 0;
        private static final int VIEWER_INT_VALUE = 1;

        public static final Type COMPOSER = new Type( COMPOSER_INT_VALUE, "Composer" );
        public static final Type VIEWER = new Type( VIEWER_INT_VALUE, "Viewer" );

        private static final Type[] MEMBERS = {
            COMPOSER,
            VIEWER,
        };

        //-------------------------------------------------------------------
        // Private Instance Variable Accessors
        //-------------------------------------------------------------------

        private int _intValue;
        private String _stringValue;

        //-------------------------------------------------------------------
        // valueOf
        //-------------------------------------------------------------------

        /**
         * Return the <b>Type</b> object that corresponds to the specified <b>String</b>
         * value, <b>null</b> if one could not be found.
         *
         * @param stringValue  A <b>String</b> value corresponding to a type name.
         * @return  A <b>Type</b> object corresponding to the <i>stringValue</i>
         * argument.  This value is <b>null</b> if none existed that matched
         * the argument.
         */
        public static Type valueOf( String stringValue ) {
            Type valueOf = null;
            if ( ( stringValue != null ) && ( MEMBERS != null ) && ( MEMBERS.length > 0 )) {
                for ( int i = 0; i < MEMBERS.length; i++ ) {
                    String aMemberString = MEMBERS[ i ].toString();
                    if ( ( aMemberString != null ) && aMemberString.equals( stringValue ) ) {
                        valueOf = MEMBERS[ i ];
                    }
                }
            }
            return valueOf;
        }

        //-------------------------------------------------------------------
        // Constructor
        //-------------------------------------------------------------------

        private Type( int intValue, String stringValue ) {
            _intValue = intValue;
            _stringValue = stringValue;
        }

        //-------------------------------------------------------------------
        // getIntValue ()
        //-------------------------------------------------------------------

        /**
         * Return the <i>intValue</i> this <b>Type</b> object.
         *
         * @return  The value of the <i>intValue</i> field.
         */
        private int getIntValue() {
            return _intValue;
        }

        //-------------------------------------------------------------------
        // equals
        //-------------------------------------------------------------------

        public boolean equals( Object object ) {
            boolean isEqual = false;
            if ( ( this == object ) ) {
                isEqual = true;
            }
            else if ( ( object != null ) && ( object.getClass() == this.getClass() ) ) {
                Type aType = (Type) object;
                int aTypeValue = aType.getIntValue();
                int thisTypeValue = this.getIntValue();
                isEqual = ( aTypeValue == thisTypeValue );
            }
            return isEqual;
        }

        //-------------------------------------------------------------------
        // toString
        //-------------------------------------------------------------------

        public String toString() {
            return _stringValue;
        }

    }

}
