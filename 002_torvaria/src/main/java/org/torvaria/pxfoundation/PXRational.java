/*
 * Holds an int numerator, denominator and scale set at construction and turns them into a
 * truncated BigDecimal or a display string, each computed on first request and cached. toString
 * uses bigDecimalValue for non-whole values above one, while equals and hashCode compare the three
 * raw fields.
 */
package org.torvaria.pxfoundation;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class represents a rational number.  It is initialized with the numerator and
  * denominator provided to the constructor.  When asked for its value it does a
  * BigDecimal division operation with the specified scale value. 
  */
public class PXRational
{

//---- private class constants --------------------------------------------------------

private static final Log LOG = LogFactory.getLog(PXRational.class);
/**
 * Text toString gives when bigDecimalValue yields null, as with a zero denominator.
 */
private static final String NOT_A_NUMBER_STRING = "NaN";


//---- instance variables -------------------------------------------------------------

private int _numerator;

private int _denominator;

/**
 * Decimal places kept after division, unless the division is exact.
 */
private int _scale;

//---- transients

private BigDecimal _bigDecimalValue;

/**
 * Cached result of toString; no setter changes the fields, so it stays valid once built.
 */
private String _toString;


//---- constructors -------------------------------------------------------------------

public PXRational(int numerator, int denominator, int scale)
{
    super();
    _numerator = numerator;
    _denominator = denominator;
    _scale = scale;
}

//---- public service methods ---------------------------------------------------------

public BigDecimal bigDecimalValue()
{
    // A failed division leaves the cache null, so each later call tries again and returns null
    // again.
    if ( _bigDecimalValue == null ) {
        try { 
            BigDecimal aNumerator = BigDecimal.valueOf(_numerator);
            BigDecimal aDenominator = BigDecimal.valueOf(_denominator);
            int aScale = _scale;
            
            // A zero denominator throws ArithmeticException here, caught below. An exact quotient
            // drops to scale 0, so 6/3 gives 2 rather than 2.00.
            if ( (_numerator % _denominator) == 0 ) {
                aScale = 0;
            }

            // ROUND_DOWN truncates toward zero: 1/3 at scale 2 gives 0.33, and 2/3 gives 0.66.
            _bigDecimalValue = aNumerator.divide(aDenominator, aScale, BigDecimal.ROUND_DOWN);
        }
        catch ( Exception anException ) {
            //NOTE: rare, but ArithmeticException can happen here.
            LOG.warn(null, anException);
        }
    }

    return _bigDecimalValue;
}

//---- property accessor methods ------------------------------------------------------

public int getNumerator()
{
    return _numerator;
}

public int getDenominator()
{
    return _denominator;
}

public int getScale()
{
    return _scale;
}

//---- public service methods ---------------------------------------------------------

public boolean equals(Object object)
{
    boolean equals = false;
    
    if ( this == object ) {
        equals = true;
    }
    else if ( object instanceof PXRational ) {
        PXRational aRational = (PXRational) object;
    
        // The raw fields are compared, so 1/2 and 2/4 are not equal, nor are two values that
        // differ only in scale.
        if ( _numerator == aRational.getNumerator() 
                && _denominator == aRational.getDenominator()
                && _scale == aRational.getScale() ) 
        {
            equals = true;
        }
    }
    
    return equals;
}

public int hashCode()
{
    // The int arithmetic may overflow and wrap; equal objects still get equal codes.
    int hashCode = 17;
    hashCode = (37 * hashCode) + _numerator;
    hashCode = (37 * hashCode) + _denominator;
    hashCode = (37 * hashCode) + _scale;
    return hashCode;
}

public String toString()
{
    if ( _toString == null ) {
        // Only a numerator above the denominator prints as a number; 1/2 or -4/2 print as
        // fractions.
        if ( _numerator > _denominator ) {
            // The zero check keeps the modulo from throwing; 5/0 goes on to bigDecimalValue and
            // ends as NaN.
            if ( _denominator != 0 && (_numerator % _denominator) == 0 ) {
                _toString = Integer.toString(_numerator / _denominator);
            }
            else {
                BigDecimal aBigDecimal = this.bigDecimalValue();
                
                if ( aBigDecimal != null ) {
                    _toString = aBigDecimal.toString();
                }
                else {
                    _toString = PXRational.NOT_A_NUMBER_STRING;
                }
            }
        }
        else {
            // Numerator 3 and denominator 4 give "3/4".
            _toString = 
                new StringBuffer()
                    .append(_numerator)
                    .append("/")
                    .append(_denominator)
                    .toString();
        }
    }
    
    return _toString;
}

}
