/*
 * Adapts parallel label and value arrays to a Tapestry selection model, posting each option's
 * index instead of the value itself.
 */
package org.torvaria.pxtapestry;

import org.apache.tapestry.form.IPropertySelectionModel;

/**
 * A selection of values with their labels; the posted value is the option's index.
 */
public class PXEnumeratedSelectionModel implements IPropertySelectionModel
{
	private String[] _labels;
	private Object[] _values;

	public PXEnumeratedSelectionModel(String[] labels_, Object[] values_)
	{
		_labels = labels_;
		_values = values_;
	}

	public int getOptionCount()
	{
		return _values.length;
	}

	public Object getOption(int index_)
	{
		return _values[index_];
	}

	public String getLabel(int index_)
	{
		return _labels[index_];
	}

	public String getValue(int index_)
	{
		// translateValue reverses this: a posted "2" parses back to _values[2], while a
		// non-numeric or out-of-range string throws.
		return Integer.toString(index_);
	}

	public Object translateValue(String value_)
	{
		return _values[Integer.parseInt(value_)];
	}
}
