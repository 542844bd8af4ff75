/*
 * Builds predicate trees that test objects and filters collections with them. And, Or and Not
 * combine other qualifiers. KeyComparison compares two key-path values read from the same object;
 * KeyValue compares one key-path value with a fixed value. Both read values through
 * SZKeyValue.valueForKeyPath and pass them to Comparator.compareValues, which finds the operator
 * method by reflection in a static map keyed by the names in Operators. Each node writes its
 * fields with Externalizable and reads them back in the same order; the no-argument constructors
 * leave fields null until readExternal fills them.
 */
package org.torvaria.pxfoundation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SZQualifier implements Externalizable {

	private static final Log LOG = LogFactory.getLog(SZQualifier.class);
	
	/**
	 * Returns a new ArrayList with the elements, in iteration order, for which the qualifier is
	 * true; the input collection is not modified. Null elements are passed to the qualifier as
	 * they are, so a KeyValue or KeyComparison sees null values for them.
	 */
	public static Collection filteredCollectionWithQualifier(Collection aCollection, SZQualifier aQualifier) {
		final String msg = "SZQualifier.filteredCollectionWithQualifier: ";
		if (aCollection == null) throw new IllegalArgumentException(msg + "null collection");
		if (aQualifier == null) throw new IllegalArgumentException(msg + "null qualifier");
		Collection anotherCollection = new ArrayList();
		for (Iterator anIterator = aCollection.iterator(); anIterator.hasNext(); ) {
			Object anObject = anIterator.next();
			if (aQualifier.evaluateObject(anObject)) anotherCollection.add(anObject);
		}
		return anotherCollection;
	}
	/**
	 * Conjunction over a collection of qualifiers that is stored by reference, not copied; an
	 * empty collection evaluates to true.
	 */
	public static final class And
	extends SZQualifier {
		private static final Log LOG = LogFactory.getLog(And.class);
		private static final long serialVersionUID = -669155935708044973L;
		private Collection _qualifiers = null;
		public And() {}
		/**
		 * The no-argument constructor exists for Externalizable; a node built only with it throws
		 * IllegalStateException from evaluateObject until readExternal has set the qualifiers.
		 */
		public And(Collection someQualifiers) {
			this();
			setQualifiers(someQualifiers);
		}
		public And(SZQualifier[] someQualifiers) {
			// Arrays.asList is backed by the array, so later writes to that array change this
			// qualifier.
			this(Arrays.asList(someQualifiers));
		}
		public Collection qualifiers() { return _qualifiers; }
		private void setQualifiers(Collection aValue) {
			final String msg = "SZQualifier.And.setQualifiers: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_qualifiers = aValue;
		}
		public boolean evaluateObject(Object anObject) {
			Collection someQualifiers = qualifiers();
			if (someQualifiers == null) throw new IllegalStateException("And: null qualifiers.");
			for (Iterator anIterator = someQualifiers.iterator(); anIterator.hasNext(); ) {
				// Stops at the first false child, so later children are not evaluated; each
				// element must be an SZQualifier or the cast fails.
				SZQualifier aQualifier = (SZQualifier) anIterator.next();
				if (!aQualifier.evaluateObject(anObject)) return false;
			}
			return true;
		}
		public String toString() {
			return "( " + PXStringUtility.stringByJoiningTokens(qualifiers(), " and ") + " )";
		}
		/**
		 * The hash comes from the string form, so two qualifiers with equal string forms share a
		 * hash.
		 */
		public int hashCode() { return toString().hashCode(); }
		public boolean equals(Object anObject) {
			if (this == anObject) return true;
			if (!(anObject instanceof And)) return false;
			return qualifiers().equals(((And) anObject).qualifiers());
		}
		public void writeExternal(ObjectOutput anOutputStream)
		throws IOException {
			anOutputStream.writeObject(qualifiers());
		}
		public void readExternal(ObjectInput anInputStream)
		throws IOException, ClassNotFoundException {
			// Reads back the single object written by writeExternal; a null in the stream is
			// rejected by setQualifiers with IllegalArgumentException.
			setQualifiers((Collection) anInputStream.readObject());
		}	
	}
	/**
	 * Disjunction over a stored collection of qualifiers; an empty collection evaluates to false.
	 */
	public static final class Or
	extends SZQualifier {
		private static final Log LOG = LogFactory.getLog(Or.class);
		private static final long serialVersionUID = 6809944366270832029L;
		private Collection _qualifiers = null;
		public Or() {}
		public Or(Collection someQualifiers) {
			this();
			setQualifiers(someQualifiers);
		}
		public Or(SZQualifier[] someQualifiers) {
			this(Arrays.asList(someQualifiers));
		}
		public Collection qualifiers() { return _qualifiers; }
		private void setQualifiers(Collection aValue) {
			final String msg = "SZQualifier.Or.setQualifiers: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_qualifiers = aValue;
		}
		public boolean evaluateObject(Object anObject) {
			Collection someQualifiers = qualifiers();
			if (someQualifiers == null) throw new IllegalStateException("Or: null qualifiers.");
			for (Iterator anIterator = someQualifiers.iterator(); anIterator.hasNext(); ) {
				SZQualifier aQualifier = (SZQualifier) anIterator.next();
				// Returns at the first child that is true, so later children are not evaluated.
				if (aQualifier.evaluateObject(anObject)) return true;
			}
			return false;
		}
		public String toString() {
			return "( " + PXStringUtility.stringByJoiningTokens(qualifiers(), " or ") + " )";
		}
		public int hashCode() { return toString().hashCode(); }
		public boolean equals(Object anObject) {
			if (this == anObject) return true;
			if (!(anObject instanceof Or)) return false;
			return qualifiers().equals(((Or) anObject).qualifiers());
		}
		public void writeExternal(ObjectOutput anOutputStream)
		throws IOException {
			anOutputStream.writeObject(qualifiers());
		}
		public void readExternal(ObjectInput anInputStream)
		throws IOException, ClassNotFoundException {
			setQualifiers((Collection) anInputStream.readObject());
		}	
	}
	/**
	 * Compares two key paths of the same object, for example leftKey "price", operator
	 * "greaterThan", rightKey "cost".
	 */
	public static final class KeyComparison
	extends SZQualifier {
		private static final Log LOG = LogFactory.getLog(KeyComparison.class);
		private static final long serialVersionUID = 4678544554442909709L;
		private String _leftKey = null;
		private String _operator = null;
		private String _rightKey = null;
		public KeyComparison() {}
		public KeyComparison(String aLeftKey, String anOperator, String aRightKey) {
			this();
			setLeftKey(aLeftKey);
			setOperator(anOperator);
			setRightKey(aRightKey);
		}
		public String leftKey() { return _leftKey; }
		private void setLeftKey(String aValue) {
			final String msg = "SZQualifier.KeyComparison.setLeftKey: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_leftKey = aValue;
		}
		public String operator() { return _operator; }
		private void setOperator(String aValue) {
			final String msg = "SZQualifier.KeyComparison.setOperator: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_operator = aValue;
		}
		public String rightKey() { return _rightKey; }
		private void setRightKey(String aValue) {
			final String msg = "SZQualifier.KeyComparison.setRightKey: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_rightKey = aValue;
		}
		public boolean evaluateObject(Object anObject) {
			String aLeftKey = leftKey();
			if (aLeftKey == null) throw new IllegalStateException("KeyComparison: null left key.");
			String aRightKey = rightKey();
			if (aRightKey == null) throw new IllegalStateException("KeyComparison: null right key.");
			String anOperator = operator();
			if (anOperator == null) throw new IllegalStateException("KeyComparison: null operator.");
			Object aLeftValue = null;
			Object aRightValue = null;
			// A null object leaves both values null, so the result depends on how the operator
			// treats nulls: equal gives true, like gives false.
			if (anObject != null) {
				aLeftValue = SZKeyValue.valueForKeyPath(anObject, aLeftKey);
				aRightValue = SZKeyValue.valueForKeyPath(anObject, aRightKey);
			}
			return SZQualifier.Comparator.compareValues(aLeftValue, aRightValue, anOperator);
		}
		public String toString() {
			return "( " + leftKey() + " " + operator() + " " + rightKey() + " )";
		}
		public int hashCode() { return toString().hashCode(); }
		public boolean equals(Object anObject) {
			if (this == anObject) return true;
			if (!(anObject instanceof KeyComparison)) return false;
			KeyComparison anotherQualifier = (KeyComparison) anObject;
			return (leftKey().equals(anotherQualifier.leftKey())
				   && operator().equals(anotherQualifier.operator())
				   && rightKey().equals(anotherQualifier.rightKey()));
		}
		public void writeExternal(ObjectOutput anOutputStream)
		throws IOException {
			anOutputStream.writeObject(leftKey());
			anOutputStream.writeObject(operator());
			anOutputStream.writeObject(rightKey());
		}
		/**
		 * Reads the three strings in the order writeExternal writes them; changing one order
		 * without the other swaps the fields.
		 */
		public void readExternal(ObjectInput anInputStream)
		throws IOException, ClassNotFoundException {
			setLeftKey((String) anInputStream.readObject());
			setOperator((String) anInputStream.readObject());
			setRightKey((String) anInputStream.readObject());
		}	
	}
	/**
	 * Compares the value at one key path with a fixed value, which unlike the key and operator may
	 * be null.
	 */
	public static final class KeyValue
	extends SZQualifier {
		private static final Log LOG = LogFactory.getLog(KeyValue.class);
		private static final long serialVersionUID = 1640461535804574391L;
		private String _key = null;
		private String _operator = null;
		private Object _value = null;
		public KeyValue() {}
		public KeyValue(String aKey, String anOperator, Object aValue) {
			this();
			setKey(aKey);
			setOperator(anOperator);
			setValue(aValue);
		}
		public String key() { return _key; }
		private void setKey(String aValue) {
			final String msg = "SZQualifier.KeyValue.setKey: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_key = aValue;
		}
		public String operator() { return _operator; }
		private void setOperator(String aValue) {
			final String msg = "SZQualifier.KeyValue.setOperator: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_operator = aValue;
		}
		public Object value() { return _value; }
		private void setValue(Object aValue) {
			_value = aValue;
		}
		public boolean evaluateObject(Object anObject) {
			String aKey = key();
			if (aKey == null) throw new IllegalStateException("KeyValue: null key.");
			String anOperator = operator();
			if (anOperator == null) throw new IllegalStateException("KeyValue: null operator.");
			Object aValue = null;
			// The fixed value is passed as the second argument, so for like it is the regular
			// expression and for contains it is the element or map key sought.
			Object aQualifierValue = value();
			if (anObject != null) {
				aValue = SZKeyValue.valueForKeyPath(anObject, aKey);
			}
			return SZQualifier.Comparator.compareValues(aValue, aQualifierValue, anOperator);
		}
		public String toString() {
			// The value is put in single quotes, so a null value shows as 'null'.
			return "( " + key() + " " + operator() + " '" + value() + "' )";
		}
		public int hashCode() { return toString().hashCode(); }
		public boolean equals(Object anObject) {
			if (this == anObject) return true;
			if (!(anObject instanceof KeyValue)) return false;
			KeyValue anotherQualifier = (KeyValue) anObject;
			return (key().equals(anotherQualifier.key())
				   && operator().equals(anotherQualifier.operator())
				   && ObjectUtils.equals(value(), anotherQualifier.value()));
		}
		public void writeExternal(ObjectOutput anOutputStream)
		throws IOException {
			anOutputStream.writeObject(key());
			anOutputStream.writeObject(operator());
			anOutputStream.writeObject(value());
		}
		public void readExternal(ObjectInput anInputStream)
		throws IOException, ClassNotFoundException {
			setKey((String) anInputStream.readObject());
			setOperator((String) anInputStream.readObject());
			// The value is read without a null check because setValue accepts null.
			setValue(anInputStream.readObject());
		}	
	}
	/**
	 * Negates one child qualifier.
	 */
	public static final class Not
	extends SZQualifier {
		private static final Log LOG = LogFactory.getLog(Not.class);
		private static final long serialVersionUID = -5955662868516741358L;
		private SZQualifier _qualifier = null;
		public Not() {}
		public Not(SZQualifier aQualifier) {
			this();
			setQualifier(aQualifier);
		}
		public SZQualifier qualifier() { return _qualifier; }
		private void setQualifier(SZQualifier aValue) {
			final String msg = "SZQualifier.Not.setQualifier: ";
			if (aValue == null) throw new IllegalArgumentException(msg + "null value.");
			_qualifier = aValue;
		}
		public boolean evaluateObject(Object anObject) {
			SZQualifier aQualifier = qualifier();
			if (aQualifier == null) throw new IllegalStateException("Not: null qualifier.");
			return !aQualifier.evaluateObject(anObject);
		}
		public String toString() {
			return "( not " + qualifier().toString() + " )";
		}
		public int hashCode() { return toString().hashCode(); }
		public boolean equals(Object anObject) {
			if (this == anObject) return true;
			if (!(anObject instanceof Not)) return false;
			return qualifier().equals(((Not) anObject).qualifier());
		}
		public void writeExternal(ObjectOutput anOutputStream)
		throws IOException {
			anOutputStream.writeObject(qualifier());
		}
		public void readExternal(ObjectInput anInputStream)
		throws IOException, ClassNotFoundException {
			setQualifier((SZQualifier) anInputStream.readObject());
		}	
	}
	/**
	 * Holds the comparison methods; each public method taking two Objects whose name appears in
	 * Operators is reachable through compareValues.
	 */
	public static final class Comparator {
		private static final Log LOG = LogFactory.getLog(SZQualifier.Comparator.class);
		private static final Map _methods = new HashMap();
		// maps each operator name to the static comparison method of the same name
		static {
			Map aMap = methods();
			Class[] someArguments = new Class[] { Object.class, Object.class };
			// Reading Operators here initializes SZQualifier first if needed. A name with no
			// matching method is logged and left out of the map, and compareValues then rejects
			// it.
			for (int i = 0, count = Operators.length; i < count; i++) {
				String anOperator = Operators[i];
				try {
					// getDeclaredMethod needs the exact (Object, Object) signature, so a
					// comparison method with other parameter types is not found.
					Method aMethod = SZQualifier.Comparator.class.getDeclaredMethod(anOperator, someArguments);
					aMap.put(anOperator, aMethod);
				} catch (Exception anException) {
					LOG.warn(null, anException);
				}
			}
		}
		private Comparator() {}
		private static Map methods() { return _methods; }
		/**
		 * Returns true or false from the operator method; an unknown operator throws
		 * UnsupportedOperationException instead.
		 */
		public static boolean compareValues(Object aValue, Object anotherValue, String anOperator) {
			final String msg = "SZQualifier.Comparator.compareValues: ";
			if (anOperator == null) throw new IllegalArgumentException(msg + "null operator.");
			Map aMap = methods();
			Method aMethod = (Method) aMap.get(anOperator);
			if (aMethod == null) throw new UnsupportedOperationException(msg + "unsupported operator '" + anOperator + "'.");
			Boolean aBoolean = Boolean.FALSE;
			try {
				// The class argument is ignored because the methods are static. An exception
				// raised inside the method, such as a ClassCastException when comparing an Integer
				// with a String, is logged and the result stays false.
				aBoolean = (Boolean) aMethod.invoke(SZQualifier.Comparator.class, new Object[] { aValue, anotherValue });
			} catch (Exception anException) {
				LOG.warn(null, anException);
			}
			return aBoolean;
		}
		/**
		 * Orders a null first value after everything, so greaterThan(null, 5) is true and
		 * lessThan(null, 5) is false. A first value that is not Comparable is compared by its
		 * string form, and so is the second value unless it is null.
		 */
		private static int compareTo(Object anObject, Object anotherObject) {
			if (anObject == null) return 1;
			if (!(anObject instanceof Comparable)) {
				anObject = anObject.toString();
				if (anotherObject != null) anotherObject = anotherObject.toString();
			}
			// With a non-null first value and a null second value, Comparable implementations such
			// as String throw NullPointerException here, and compareValues turns that into false.
			return ((Comparable) anObject).compareTo(anotherObject);
		}
		/**
		 * Lower-cases both the value and the pattern before the regular-expression match in like,
		 * so "ABC" matches "a.*".
		 */
		public static boolean caseInsensitiveLike(Object anObject, Object anotherObject) {
			if (anObject != null) anObject = anObject.toString().toLowerCase();
			if (anotherObject != null) anotherObject = anotherObject.toString().toLowerCase();
			return like(anObject, anotherObject);
		}
		/**
		 * A Map is checked by its keys, not its values; any other first value, including an array
		 * or a string, gives false.
		 */
		public static boolean contains(Object anObject, Object anotherObject) {
			if (anObject != null) {
				if (anObject instanceof Collection) return ((Collection) anObject).contains(anotherObject);
				if (anObject instanceof Map) return ((Map) anObject).containsKey(anotherObject);
			}
			return false;
		}
		public static boolean equal(Object anObject, Object anotherObject) {
			if (anObject == null && anotherObject == null) return true;
			// Uses the first value's equals, so values of different numeric types, such as Integer
			// 1 and Long 1, are not equal.
			if (anObject != null) return anObject.equals(anotherObject);
			return false;
		}
		public static boolean greaterThan(Object anObject, Object anotherObject) {
			if (compareTo(anObject, anotherObject) > 0) return true;
			return false;
		}
		public static boolean greaterThanOrEqualTo(Object anObject, Object anotherObject) {
			if (compareTo(anObject, anotherObject) >= 0) return true;
			return false;
		}
		public static boolean lessThan(Object anObject, Object anotherObject) {
			if (compareTo(anObject, anotherObject) < 0) return true;
			return false;
		}
		public static boolean lessThanOrEqualTo(Object anObject, Object anotherObject) {
			if (compareTo(anObject, anotherObject) <= 0) return true;
			return false;
		}
		/**
		 * Treats the second value as a Java regular expression that must match the whole string:
		 * like("abc", "a.*") is true, but like("abc", "b") is false. An invalid pattern throws,
		 * and compareValues turns that into false.
		 */
		public static boolean like(Object anObject, Object anotherObject) {
			if (anObject == null || anotherObject == null) return false;
			String anExpression = anObject.toString();
			String aPattern = anotherObject.toString();
			return Pattern.matches(aPattern, anExpression);
		}
		public static boolean notEqual(Object anObject, Object anotherObject) {
			if (!equal(anObject, anotherObject)) return true;
			return false;
		}
	}
//--Operators
	public static final String CaseInsensitiveLike = "caseInsensitiveLike";
	/**
	 * Each operator string must stay identical to the name of its Comparator method, because the
	 * lookup is done by reflection on these names.
	 */
	public static final String Contains = "contains";
	public static final String Equal = "equal";
	public static final String GreaterThan = "greaterThan";
	public static final String GreaterThanOrEqualTo = "greaterThanOrEqualTo";
	public static final String LessThan = "lessThan";
	public static final String LessThanOrEqualTo = "lessThanOrEqualTo";
	public static final String Like = "like";
	public static final String NotEqual = "notEqual";
	/**
	 * The operators registered by the Comparator static block; a new operator needs both an entry
	 * here and a method of the same name.
	 */
	public static final String[] Operators = new String[] {
		CaseInsensitiveLike,
		Contains,
		Equal,
		GreaterThan,
		GreaterThanOrEqualTo,
		LessThan,
		LessThanOrEqualTo,
		Like,
		NotEqual
	};
//--Evaluate
	public abstract boolean evaluateObject(Object anObject);
//--Persistence
	private static final long serialVersionUID = 2707360119479031416L;
	/**
	 * Writes nothing; each concrete qualifier overrides this to write its own fields.
	 */
	public void writeExternal(ObjectOutput anOutputStream)
	throws IOException {
	}
	/**
	 * Reads nothing; subclasses override this to read their fields in the order they write them.
	 */
	public void readExternal(ObjectInput anInputStream)
	throws IOException, ClassNotFoundException {
	}
}
