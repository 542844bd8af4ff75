/*
 * Finds a class-loader resource in localized form by building a fallback list of locales and
 * asking a class loader for a locale-tagged variant of the name for each one. locateFirst and
 * locateAll follow the same path: a null locale becomes the JVM default, getLocaleHierarchy
 * supplies a cached list built by createLocaleHierarcy, and locateResource turns each entry into a
 * name through getLocalizedResourceName before looking it up. The hierarchy cache is static and
 * shared by all callers; it is read and filled only inside the synchronized getLocaleHierarchy.
 */
package org.torvaria.pxfoundation;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXResourceLocator {

	private static final Log LOG =
			LogFactory.getLog (PXResourceLocator.class);
	
	/**
	 * All members are static, so the private constructor keeps the class from being instantiated.
	 */
	private PXResourceLocator () {
		super ();
	}
	
	
	/*
	 * locateFirst
	 * 
	 * @param		name_
	 * @param		locale_
	 * @param		classLoader_
	 * @returns		PXResourceLocation or null
	 */
	public static PXResourceLocation locateFirst (
			String name_, 
			Locale locale_,
			ClassLoader classLoader_) {
		
		PXResourceLocation resourceLocation = null;
		
		// A null name fails here with IllegalArgumentException rather than surfacing later as a
		// lookup miss.
		Validate.notNull (name_);
		
		Locale locale = locale_;
		if (locale == null) {
			locale = Locale.getDefault ();
		}
		
		// Because locale has just been defaulted, the hierarchy is built from a non-null locale
		// and ends with a null entry, so the unlocalized name is always the last candidate.
		List aHierarchy = getLocaleHierarchy (locale);
		if (aHierarchy != null) {
			Iterator anIterator = aHierarchy.iterator ();
			while (anIterator.hasNext ()) {
				Locale aLocale = (Locale)anIterator.next ();
				resourceLocation = locateResource (name_, aLocale, classLoader_);
				// Stopping at the first hit means the most specific locale wins; for example,
				// icon_fr_CA.png is preferred over icon_fr.png when both exist.
				if (resourceLocation != null) {
					break;
				}
			}
		}
		
		return resourceLocation;
		
	}
	
	
	/*
	 * locateAll
	 * Returns the resource locations for every locale that 
	 * locateFirst would search.
	 * 
	 * @param		name_
	 * @param		locale_
	 * @param		classLoader_
	 * @returns		array of PXResourceLocations or null
	 */
	public static PXResourceLocation[] locateAll (
			String name_, 
			Locale locale_,
			ClassLoader classLoader_) {
		
		PXResourceLocation[] allLocations = null;
		
		Validate.notNull (name_);
		
		Locale locale = locale_;
		if (locale == null) {
			locale = Locale.getDefault ();
		}
		
		List aHierarchy = getLocaleHierarchy (locale);
		if (aHierarchy != null) {
			
			ArrayList aList = 
					new ArrayList (aHierarchy.size ());
			
			Iterator anIterator = aHierarchy.iterator ();
			while (anIterator.hasNext ()) {
				Locale aLocale = (Locale)anIterator.next ();
				PXResourceLocation aLocation = 
						locateResource (name_, aLocale, classLoader_);
				if (aLocation != null) {
					aList.add (aLocation);
				}
			}
			
			// When no candidate resolves, the result is null rather than an empty array; otherwise
			// the array keeps hierarchy order, most specific first.
			if (aList.size () > 0) {
				allLocations = new PXResourceLocation[aList.size ()];
				allLocations = (PXResourceLocation[])aList.toArray (allLocations);
			}
		}
		
		return allLocations;
		
	}
	

	/**
	 * A null loader falls back to the loader of this class. The returned location records the
	 * caller's unlocalized name and the locale that matched, and the URL is set only after the
	 * lookup succeeds.
	 */
	private static PXResourceLocation locateResource (
			String name_, Locale locale_, ClassLoader loader_) {
		
		PXResourceLocation resourceLocation = null;
		
		if (name_ != null) {
			
			ClassLoader loader = loader_;
			if (loader == null) {
				loader = PXResourceLocator.class.getClassLoader ();
			}
			
			String localizedName = 
					getLocalizedResourceName (name_, locale_);
			if (localizedName != null) {
				
				URL aURL = loader.getResource (localizedName);
				if (aURL != null) {
					resourceLocation =
							new PXResourceLocation (name_, locale_, loader);
					resourceLocation.setUrl (aURL);
				}
				
			}
			
		}
		
		return resourceLocation;
		
	}
	
	
	private static String getLocalizedResourceName (
			String resourceName_, 
			Locale locale_) {
		
		String localizedName = null;
		
		LOG.debug ("resourceName_: "+resourceName_+
				" locale_: "+locale_);
		
		if (resourceName_ != null) {
			
			//
			// Split up the last element of the name to put in
			// the locale info before the extension.
			//
			String aFileName = resourceName_.substring (
					resourceName_.lastIndexOf ('/') + 1);
			
			// Example: for "images/icon.png" the file name is "icon.png", the base is "images/" +
			// "icon" = "images/icon" and the extension is "png". The split is at the first dot, so
			// "a.tar.gz" gives base "a" and extension "tar.gz".
			String baseName = resourceName_.substring (0,
					resourceName_.length () - aFileName.length ()) +
					StringUtils.substringBefore (aFileName, ".");
			
			String filenameExtension = StringUtils.substringAfter (
					aFileName, ".");
			
			LOG.debug ("baseName: "+baseName);
			LOG.debug ("filenameExtension: "+filenameExtension);
			
			StringBuffer aBuffer = new StringBuffer ();
			
			aBuffer.append (baseName);
			
			// A null locale, such as the hierarchy's final entry, adds no suffix, so the result is
			// base plus extension, which is the original name.
			if (locale_ != null) {
				
				//
				// Add language
				//
				String language = StringUtils.trimToNull (
						locale_.getLanguage ());
				
				if (language != null) {
					
					aBuffer.append ("_"+language);
					
					//
					// Add country
					//
					String country = StringUtils.trimToNull (
							locale_.getCountry ());
					
					// Tags nest: the country is added only after a language and the variant only
					// after a country, so en_US gives "images/icon_en_US.png".
					if (country != null) {
						
						aBuffer.append ("_"+country);
						
						//
						// Add Variant
						//
						String variant = StringUtils.trimToNull (
								locale_.getVariant ());
						
						if (variant != null) {
							aBuffer.append ("_"+variant);
						}
					}
					
				}
				
			}
			
			// Append filename extension, if the name has one
			if (aFileName.indexOf ('.') >= 0) {
				// substringAfter yields an empty extension when the file name has no dot, and the
				// guard above keeps a bare "." from being appended in that case.
				aBuffer.append ("."+filenameExtension);
			}
			
			localizedName = aBuffer.toString ();
			
			LOG.debug ("getResourceFileName: "+localizedName);
			
		}
		
		return localizedName;
		
	}


    /**
     * Cache of locale hierarchies, keyed by starting locale.
     * 
     * getLocaleHierarchy returns the cached list itself, so the items
     * in it should be treated as if they are immutable.
     * The last element in each list is null -- this will turn into 
     * the default region.
     */
    private static HashMap _localeHierarchyCache = new HashMap ();

    /**
     * A stored null would look the same as a missing key to HashMap.get, so a null hierarchy is
     * cached as the ObjectUtils.NULL sentinel and converted back to null before returning.
     */
    private static synchronized List getLocaleHierarchy (Locale startingLocale_) {
    	
    	Object localeHierarchy = null;
    	if (startingLocale_ != null) {
	        localeHierarchy = 
	                _localeHierarchyCache.get (startingLocale_);
	        if (localeHierarchy == null) {
	            localeHierarchy = createLocaleHierarcy (startingLocale_);
	            if (localeHierarchy == null) {
	                localeHierarchy = ObjectUtils.NULL;
	            }
	            _localeHierarchyCache.put (startingLocale_, localeHierarchy);
	        }
	        if (localeHierarchy == ObjectUtils.NULL) {
	            localeHierarchy = null;
	        }
    	}
    	return (List)localeHierarchy;
    }


    /**
     * Builds the list from most to least specific. For example, de_DE_EURO first yields
     * de_DE_EURO, de_DE and de; the default locale's forms follow, and a final null ends the list.
     */
    private static List createLocaleHierarcy (Locale startingLocale_) {
        
        List aList = null;
        
    	LOG.debug ("creating locale hierarchy for: "+
    			startingLocale_);
        
        if (startingLocale_ != null) {
            
            aList = new ArrayList ();
            
            String aLanguage = null;
            String aCountry = null;
            String aVariant = null;
            
            // trimToNull turns the empty strings that Locale returns for absent parts into null,
            // so those levels are skipped.
            aLanguage = 
                    StringUtils.trimToNull (startingLocale_.getLanguage ());
            aCountry = 
                    StringUtils.trimToNull (startingLocale_.getCountry ());
            aVariant = 
                    StringUtils.trimToNull (startingLocale_.getVariant ());
            
            if (aVariant != null) {
                aList.add (
                        new Locale (aLanguage, aCountry, aVariant));
            }
            if (aCountry != null) {
                aList.add (
                        new Locale (aLanguage, aCountry));
            }
            if (aLanguage != null) {
                aList.add (
                        new Locale (aLanguage));
            }

            // The default locale's variant, country and language forms are appended only when the
            // starting locale differs from the default, and they go through
            // PXListUtility.addUnique.
            Locale defaultLocale = Locale.getDefault ();
            if (! ObjectUtils.equals (startingLocale_, defaultLocale)) {
	            aLanguage = defaultLocale.getLanguage ();
	            aCountry = defaultLocale.getCountry ();
	            aVariant = defaultLocale.getVariant ();
	            if (aVariant != null) {
	                Locale aVariantLocale =
	                        new Locale (aLanguage, aCountry, aVariant);
	                PXListUtility.addUnique
	                        (aList, aVariantLocale);
	            }
	            if (aCountry != null) {
	                Locale aCountryLocale =
	                        new Locale (aLanguage, aCountry);
	                PXListUtility.addUnique
	                        (aList, aCountryLocale);
	            }
	            if (aLanguage != null) {
	                Locale aLanguageLocale =
	                        new Locale (aLanguage);
	                PXListUtility.addUnique
	                        (aList, aLanguageLocale);
	            }
            }
            
            // The trailing null makes locateResource try the plain, untagged resource name last.
            aList.add (null);
        }
        
        return aList;
        
    }
	
}
