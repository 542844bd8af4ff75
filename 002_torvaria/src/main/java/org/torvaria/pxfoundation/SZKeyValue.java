package org.torvaria.pxfoundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
SZKeyValue provides a key/value coding interface for any Java object.
For maps, the key is looked up in the map; for collections, the key is
applied to each element; for all other classes access is provided to
accessor methods
(after style of Java beans and Key-Value Coding from Enterprise Objects).
For sorting an array of objects by key, a Comparator is provided.
 */
public abstract class SZKeyValue {
	private static final Log LOG = LogFactory.getLog(SZKeyValue.class);

	/**
	SZKeyValue.Separator contains the "." string, which is used to separate keys in a key path.
	 */
	public static final String Separator = ".";

	/**
	 * Handlers are tried in this order and the first whose objectType() accepts the class wins.
	 * ObjectKeyValue accepts every class, so it must stay last or it would shadow the others. A
	 * class that is both a Collection and a Map is handled as a Collection. objectKeyValue() also
	 * relies on ObjectKeyValue sitting at index 2.
	 */
	private static final Class [] Classes = {
		SZKeyValue.CollectionKeyValue.class,
		SZKeyValue.MapKeyValue.class,
		SZKeyValue.ObjectKeyValue.class,
	};

	/**
	Shared instances of the concrete SZKeyValue implementations.
	The array contains one instance of each of the different classes,
	ordered in the same order as SZKeyValue.Classes.
	 */
	private static SZKeyValue[] _handlers = null;

	static {
		Class [] someClasses = SZKeyValue.Classes;
		int tCount = someClasses.length;
		_handlers = new SZKeyValue[tCount];
		for (int tIndex = 0; tIndex < tCount; tIndex++) {
			Class aClass = someClasses[tIndex];
			try {
				// Each handler needs an accessible no-argument constructor. Any failure here
				// aborts class initialization, so SZKeyValue becomes unusable.
				SZKeyValue anHandler = (SZKeyValue)aClass.newInstance();
				_handlers[tIndex] = anHandler;
			} catch (Exception anException) {
				throw new RuntimeException("SZKeyValue.handlers: " + anException);
			}
		}
	}
	private static SZKeyValue[] handlers() {
		return _handlers;
	}

	protected SZKeyValue() {
		super();
	}

	/**
	Returns the shared instance of the ObjectKeyValue concrete class.
	 */
	private static SZKeyValue objectKeyValue() {
		// Index 2 must match the position of ObjectKeyValue.class in Classes.
		return SZKeyValue.handlers()[2];
	}

	/**
	Fetches the value of <code>aKey</code> from <code>anObject</code>.
	Returns the key's value if found. Returns null if the key value is null.
	If a matching key is not found, a <code>RuntimeException</code> is thrown.
	@param anObject the object to do the fetch with. Must not be null.
	@param aKey the key to fetch. Must not be null.
	@return the fetched key value. May be null.
	 */
	public static Object valueForKey(Object anObject, String aKey) {
		if (anObject == null) {
			throw new IllegalArgumentException("SZKeyValue.valueForKey: null object.");
		}
		if (aKey == null) {
			throw new IllegalArgumentException("SZKeyValue.valueForKey: null key.");
		}
		Object aValue = null;

		Class aClass = SZRuntime.classForObject(anObject);
		SZKeyValue [] someHandlers = handlers();
		for (int i = 0, n = someHandlers.length; i < n; i++) {
			SZKeyValue anHandler = someHandlers[i];
			if (anHandler.canHandleClass(aClass)) {
				aValue = anHandler.objectValueForKey(anObject, aKey);
				break;
			}
		}

		return aValue;
	}

	/**
	Sets the key <code>aKey</code> to the value <code>aValue</code> in <code>anObject</code>.
	@param anObject the object to act on. Must not be null.
	@param aValue the value to set the key to. May be null.
	@param aKey the key to act on. Must not be null.
	 */
	public static void takeValueForKey(Object anObject, Object aValue, String aKey) {
		if (anObject == null) {
			throw new IllegalArgumentException("SZKeyValue.takeValueForKey: null object.");
		}
		if (aKey == null) {
			throw new IllegalArgumentException("SZKeyValue.takeValueForKey: null key.");
		}

		Class aClass = SZRuntime.classForObject(anObject);
		SZKeyValue [] someHandlers = handlers();
		for (int i = 0, n = someHandlers.length; i < n; i++) {
			SZKeyValue anHandler = someHandlers[i];
			if (anHandler.canHandleClass(aClass)) {
				anHandler.objectTakeValueForKey(anObject, aValue, aKey);
				break;
			}
		}

	}

	/**
	Fetches the value of <code>aKeyPath</code> from <code>anObject</code>.
	Returns the key's value if found. Returns null if the key value is null.
	If a matching key is not found, a <code>RuntimeException</code> is thrown.
	@param anObject the object to do the fetch with. Must not be null.
	@param aKeyPath the key path to fetch. Must not be null.
	@return the fetched key path. May be null.
	 */
	public static Object valueForKeyPath(Object anObject, String aKeyPath) {
		if (anObject == null) {
			throw new IllegalArgumentException("SZKeyValue.valueForKeyPath: null object.");
		}
		if (aKeyPath == null) {
			throw new IllegalArgumentException("SZKeyValue.valueForKeyPath: null key.");
		}
		Object aValue = anObject;
		// StringTokenizer skips empty tokens, so "a..b" behaves like "a.b". An empty path yields
		// anObject itself.
		StringTokenizer aTokenizer = new StringTokenizer(aKeyPath, Separator);
		while (aTokenizer.hasMoreTokens()) {
			String aKey = aTokenizer.nextToken();
			aValue = SZKeyValue.valueForKey(aValue, aKey);
			// A null intermediate value ends the walk and returns null instead of throwing on the
			// next key.
			if (aValue == null) {
				break;
			}
		}
		return aValue;
	}

	/**
	Sets the key <code>aKeyPath</code> to the value <code>aValue</code> in <code>anObject</code>.
	@param anObject the object to act on. Must not be null.
	@param aValue the value to set the key path to. May be null.
	@param aKeyPath the key path to act on. Must not be null.
	 */
	public static void takeValueForKeyPath(Object anObject, Object aValue, String aKeyPath) {
		if (anObject == null) {
			throw new IllegalArgumentException("SZKeyValue.takeValueForKeyPath: null object.");
		}
		if (aKeyPath == null) {
			throw new IllegalArgumentException("SZKeyValue.takeValueForKeyPath: null key.");
		}
		Object aTarget = anObject;
		StringTokenizer aTokenizer = new StringTokenizer(aKeyPath, Separator);
		// Walks every key but the last, then sets the last key on the object reached. For
		// "owner.address.city", owner and address are fetched and city is set on the address. If
		// an intermediate value is null, nothing is set and no error is raised. An empty path
		// leaves aKey null, so takeValueForKey throws.
		String aKey = null;
		while (aTokenizer.hasMoreTokens()) {
			aKey = aTokenizer.nextToken();
			if (!aTokenizer.hasMoreTokens()) {
				break;
			}
			aTarget = SZKeyValue.valueForKey(aTarget, aKey);
			if (aTarget == null) {
				break;
			}
		}
		if (aTarget != null) {
			SZKeyValue.takeValueForKey(aTarget, aValue, aKey);
		}
	}

	/**
	Returns a map of the key values fetched from <code>anObject</code> for the keys
	in <code>someKeys</code>.
	Keys fetched from <code>anObject</code> whose values turn out to be null are
	not added to the map. If no keys were added to the map, returns null.
	@param anObject the object to fetch from. Must not be null.
	@param someKeys the keys to fetch from <code>anObject</code>. Must not be null.
	@return the map of key values. May be null.
	 */
	public static Map valuesForKeys(Object anObject, Collection someKeys) {
		if (anObject == null) {
			throw new IllegalArgumentException("SZKeyValue.valuesForKeys: null object.");
		}
		if (someKeys == null) {
			throw new IllegalArgumentException("SZKeyValue.valuesForKeys: null keys.");
		}
		Map aMap = new HashMap();
		Iterator anIterator = someKeys.iterator();
		while (anIterator.hasNext()) {
			// Keys may be any objects and are used by their string form. A null element throws
			// NullPointerException.
			String aKey = anIterator.next().toString();
			Object aValue = valueForKey(anObject, aKey);
			if (aValue != null) {
				aMap.put(aKey, aValue);
			}
		}
		// Callers get null, never an empty map, when no key had a value.
		if (aMap.isEmpty()) {
			aMap = null;
		}
		return aMap;
	}

	/**
	Returns this instance's ancestor class that this instance can handle.
	This must be implemented by each concrete subclass.
	 */
	protected abstract Class objectType();

	/**
	 * isAssignableFrom means subclasses and implementors of objectType() are handled too.
	 */
	protected boolean canHandleClass(Class aClass) {
		if (aClass == null) {
			throw new IllegalArgumentException("SZKeyValue.canHandleClass: null class.");
		}
		return objectType().isAssignableFrom(aClass);
	}

	protected abstract Object objectValueForKey(Object anObject, String aKey);

	protected abstract void objectTakeValueForKey(Object anObject, Object aValue, String aKey);

	public static final class Comparator implements java.util.Comparator {
		private static final Log LOG = LogFactory.getLog(SZKeyValue.Comparator.class);

		private String _key = null;
		private boolean _shouldReverse = false;

		/**
		 * Kept private so a Comparator always has its key and direction set.
		 */
		private Comparator() {
			super();
		}
		public Comparator(String aKey, boolean shouldReverse) {
			this();
			setKey(aKey);
			setShouldReverse(shouldReverse);
		}

		public String key() {
			return _key;
		}
		private void setKey(String aValue) {
			_key = aValue;
		}

		public boolean shouldReverse() {
			return _shouldReverse;
		}
		private void setShouldReverse(boolean aValue) {
			_shouldReverse = aValue;
		}

		/**
		Returns 0 if the two objects are equal, less than 0 if the first object is less than
		the second in terms of the compared keys, and greater than 0 if the first object is
		greater than the second in terms of the compared keys.
		If only one of the two key values is null, that one is the lesser.
		<p>Values that are not both Comparable are compared by their string forms;
		strings are compared ignoring case.
		*/
		public int compare(Object anObject, Object anotherObject) {
			if (anObject == null) {
				throw new IllegalArgumentException("SZKeyValue.Comparator.compare: null object.");
			}
			if (anotherObject == null) {
				throw new IllegalArgumentException("SZKeyValue.Comparator.compare: another null object.");
			}
			String aKey = this.key();
			// The key is used as a key path, so "owner.name" sorts by a nested value.
			Object aValue = SZKeyValue.valueForKeyPath(anObject, aKey);
			Object anotherValue = SZKeyValue.valueForKeyPath(anotherObject, aKey);
			if (aValue != null && anotherValue != null) {
				// If either value is not Comparable, both are compared as strings, so mixed types
				// still get an ordering.
				if (!(aValue instanceof Comparable) || !(anotherValue instanceof Comparable)) {
					aValue = aValue.toString();
					anotherValue = anotherValue.toString();
				}
				if (aValue instanceof Comparable) {
					int anOrdering = 0;
					if (aValue instanceof String) {
						anOrdering = ((String)aValue).compareToIgnoreCase((String)anotherValue);
					} else {
						anOrdering = ((Comparable)aValue).compareTo(anotherValue);
					}
					if (this.shouldReverse()) {
						anOrdering = (0 - anOrdering);
					}
					return anOrdering;
				}
				throw new IllegalArgumentException(
					"SZKeyValue.Comparator.compare: value '"
					+ aValue
					+ "' with key '"
					+ aKey
					+ "' in class '"
					+ SZRuntime.classForObject(anObject).getName()
					+ "' not instance of '"
					+ Comparable.class.getName()
					+ "'."
				);
			} else if (aValue == null && anotherValue == null) {
				// When exactly one value is null, the null sorts first, and shouldReverse is not
				// applied.
				return 0;
			}
			return (aValue == null) ? -1 : 1;
		}
	}

	private static final class ObjectKeyValue extends SZKeyValue {
		private static final Log LOG = LogFactory.getLog(SZKeyValue.ObjectKeyValue.class);

		private static final Class ObjectType = Object.class;
		private static final String GetterPrefix = "get";
		private static final String SetterPrefix = "set";
		private static final int CacheSize = 1000;

		/**
		 * The handler is one shared static instance, so this cache is shared by every caller and
		 * thread. That is why it is wrapped as synchronized. Only found methods are stored, so a
		 * missing method is searched again on every call.
		 */
		private final Map _cache = Collections.synchronizedMap(new PXCacheMap(CacheSize));

		protected ObjectKeyValue() {
			super();
		}

		private Map cache() {
			return _cache;
		}

		protected Class objectType() {
			return ObjectKeyValue.ObjectType;
		}	

		/**
		 * Capitalizes the first character and prepends the prefix: ("name", "get") gives
		 * "getName". An empty key fails here with ArrayIndexOutOfBoundsException.
		 */
		private String methodNameForKeyWithPrefix(String aKey, String aPrefix) {
			if (aKey == null) {
				throw new IllegalArgumentException("ObjectKeyValue.methodNameForKeyWithPrefix: null key.");
			}
			if (aPrefix == null) {
				throw new IllegalArgumentException("ObjectKeyValue.methodNameForKeyWithPrefix: null prefix.");
			}
			StringBuffer aBuffer = new StringBuffer();
			char [] someChars = aKey.toCharArray();
			someChars[0] = Character.toUpperCase(someChars[0]);
			aBuffer.append(aPrefix);
			aBuffer.append(someChars);
			return aBuffer.toString();
		}

		/**
		 * For example "Person.get.name". The prefix keeps the getter and setter for the same key
		 * in separate cache entries.
		 */
		private String identifierForClassWithKeyAndPrefix(
				Class aClass,
				String aKey,
				String aPrefix)
		{
			return
					aClass.getName()
					+ Separator + aPrefix
					+ Separator + aKey;			
		}

		protected Object objectValueForKey(Object anObject, String aKey) {
			if (anObject == null) {
				throw new IllegalArgumentException("SZKeyValue.ObjectKeyValue.objectValueForKey: null object.");
			}
			if (aKey == null) {
				throw new IllegalArgumentException("SZKeyValue.ObjectKeyValue.objectValueForKey: null key.");
			}
			Object aValue = null;
			Class aClass = SZRuntime.classForObject(anObject);
			String anIdentifier = identifierForClassWithKeyAndPrefix(aClass, aKey, ObjectKeyValue.GetterPrefix);
			Map aMap = cache();
			Method aMethod = (Method)aMap.get(anIdentifier);
			// Getter lookup tries the bare key first ("name") and then the prefixed form
			// ("getName").
			if (aMethod == null) {
				aMethod = SZRuntime.getterMethodWithNameInClass(aKey, aClass);
				if (aMethod == null) {
					String aName = methodNameForKeyWithPrefix(aKey, ObjectKeyValue.GetterPrefix);
					aMethod = SZRuntime.getterMethodWithNameInClass(aName, aClass);
				}
				if (aMethod != null) {
					aMap.put(anIdentifier, aMethod);
				}
			}
			if (aMethod != null) {
				try {
					aValue = SZPrivileged.methodValue(anObject, aMethod);
				} catch (InvocationTargetException anException) {
					String aMessage = 
						"InvocationTargetException for key '"
						+ aKey
						+ "' in class '"
						+ SZRuntime.classForObject(anObject).getName()
						+ "'.";
					LOG.warn(aMessage);
					throw new RuntimeException(anException);
				} catch (Exception anException) {
					throw new RuntimeException(anException);
				}
			} else {
				throw new RuntimeException(
					"SZKeyValue.ObjectKeyValue.objectValueForKey: no getter method found for key '"
					+ aKey
					+ "' in class '"
					+ SZRuntime.classForObject(anObject).getName()
					+ "'."
				);
			}
			return aValue;
		}

		protected void objectTakeValueForKey(Object anObject, Object aValue, String aKey) {
			if (anObject == null) {
				throw new IllegalArgumentException("SZKeyValue.ObjectKeyValue.objectTakeValueForKey: null object.");
			}
			if (aKey == null) {
				throw new IllegalArgumentException("SZKeyValue.ObjectKeyValue.objectTakeValueForKey: null key.");
			}

			Class aClass = SZRuntime.classForObject(anObject);
			String anIdentifier = identifierForClassWithKeyAndPrefix(aClass, aKey, ObjectKeyValue.SetterPrefix);
			Map aMap = cache();
			Method aMethod = (Method)aMap.get(anIdentifier);
			// Setter lookup is the reverse of getter lookup: "setName" first, then the bare key
			// "name".
			if (aMethod == null) {
				String aName = methodNameForKeyWithPrefix(aKey, SZKeyValue.ObjectKeyValue.SetterPrefix);
				aMethod = SZRuntime.setterMethodWithNameInClass(aName, aClass);
				if (aMethod == null) {
					aMethod = SZRuntime.setterMethodWithNameInClass(aKey, aClass);
				}
				if (aMethod != null) {
					aMap.put(anIdentifier, aMethod);
				}
			}
			if (aMethod != null) {
				try {
					SZPrivileged.setMethodValue(anObject, aMethod, aValue);
				} catch (InvocationTargetException anException) {
					String aMessage = 
						"InvocationTargetException for key '"
						+ aKey
						+ "' in class '"
						+ SZRuntime.classForObject(anObject).getName()
						+ "'.";
					LOG.warn(aMessage);
					throw new RuntimeException(anException);
				} catch (Exception anException) {
					throw new RuntimeException(anException);
				}
			} else {
				throw new RuntimeException(
					"SZKeyValue.ObjectKeyValue.objectTakeValueForKey: no setter method found for key '"
					+ aKey
					+ "' in class '"
					+ SZRuntime.classForObject(anObject).getName()
					+ "'."
				);
			}
		}
	}

	private static final class MapKeyValue extends SZKeyValue {
		private static final Log LOG = LogFactory.getLog(SZKeyValue.MapKeyValue.class);

		private static final Class ObjectType = Map.class;

		protected MapKeyValue() {
			super();
		}

		protected Class objectType() {
			return MapKeyValue.ObjectType;
		}	

		protected Object objectValueForKey(Object anObject, String aKey) {
			if (anObject == null) {
				throw new IllegalArgumentException("MapKeyValue.objectValueForKey: null object.");
			}
			if (aKey == null) {
				throw new IllegalArgumentException("MapKeyValue.objectValueForKey: null key.");
			}
			// A missing key yields null rather than an exception, unlike the bean handler.
			return ((Map)anObject).get(aKey);
		}

		protected void objectTakeValueForKey(Object anObject, Object aValue, String aKey) {
			if (anObject == null) {
				throw new IllegalArgumentException("MapKeyValue.objectTakeValueForKey: null object.");
			}
			if (aKey == null) {
				throw new IllegalArgumentException("MapKeyValue.objectTakeValueForKey: null key.");
			}
			// Setting null removes the entry, so this path never stores a null value in the map.
			if (aValue != null) {
				((Map)anObject).put(aKey, aValue);
			} else {
				((Map)anObject).remove(aKey);
			}
		}

	}

	private static final class CollectionKeyValue extends SZKeyValue {
		private static final Log LOG = LogFactory.getLog(SZKeyValue.CollectionKeyValue.class);

		private static final Class ObjectType = Collection.class;

		protected CollectionKeyValue() {
			super();
		}

		protected Class objectType() {
			return CollectionKeyValue.ObjectType;
		}	

		protected Object objectValueForKey(Object anObject, String aKey) {
			if (anObject == null) {
				throw new IllegalArgumentException("CollectionKeyValue.objectValueForKey: null object.");
			}
			if (aKey == null) {
				throw new IllegalArgumentException("CollectionKeyValue.objectValueForKey: null key.");
			}
			// Applies the key to each element and gathers the results. Results that are
			// collections are flattened one level, and null results are dropped. For two orders
			// with two items each, "items" gives one list of four items. An empty result becomes
			// null.
			try {
				Collection aCollection = new ArrayList();
				Iterator anIterator = ((Collection)anObject).iterator();
				while (anIterator.hasNext()) {
					Object anotherObject = anIterator.next();
					Object aValue = SZKeyValue.valueForKey(anotherObject, aKey);
					if (aValue instanceof Collection) {
						aCollection.addAll((Collection)aValue);
					} else if (aValue != null) {
						aCollection.add(aValue);
					}
				}
				if (aCollection.isEmpty()) {
					aCollection = null;
				}
				return aCollection;
			} catch (Exception anException) {
				// fall back to treating the collection itself as a bean
				Object aValue = null;
				try {
					aValue = SZKeyValue.objectKeyValue().objectValueForKey(anObject, aKey);
				} catch (Exception anotherException) {
					aValue = null;
				}
				return aValue;
			}
					
		}

		protected void objectTakeValueForKey(Object anObject, Object aValue, String aKey) {
			if (anObject == null) {
				throw new IllegalArgumentException("CollectionKeyValue.objectTakeValueForKey: null object.");
			}
			if (aKey == null) {
				throw new IllegalArgumentException("CollectionKeyValue.objectTakeValueForKey: null key.");
			}
			// Sets the same value on every element. There is no fallback here, so a null element
			// or a missing setter makes takeValueForKey throw, leaving earlier elements already
			// changed.
			Collection aCollection = (Collection)anObject;
			Iterator anIterator = aCollection.iterator();
			while (anIterator.hasNext()) {
				Object anotherObject = anIterator.next();
				SZKeyValue.takeValueForKey(anotherObject, aValue, aKey);
			}
		}

	}

}
