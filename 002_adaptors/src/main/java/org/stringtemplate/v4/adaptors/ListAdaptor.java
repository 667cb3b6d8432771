package org.stringtemplate.v4.adaptors;

import java.util.List;

import org.stringtemplate.v4.Interpreter;
import org.stringtemplate.v4.ModelAdaptor;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.misc.STNoSuchPropertyException;

/**
 * List adaptor, allows index by int (converted to string)
 */
public final class ListAdaptor implements ModelAdaptor
{
	/**
	 * Instances are created only by register.
	 */
	private ListAdaptor() {
	}

	private static Object getProperty(Interpreter interpreter, List<?> o, String propertyName) {
		// The name is a zero-based index, so "2" yields the third element; a non-numeric name
		// throws NumberFormatException and an out-of-range one IndexOutOfBoundsException.
		return o.get(Integer.parseInt(propertyName));
	}

	/** Get the element at the index given by the property name */
	@Override
	public Object getProperty(Interpreter interpreter, ST self, Object o, Object property, String propertyName)
		throws STNoSuchPropertyException
	{
		if(o instanceof List) {
			return getProperty(interpreter, (List<?>)o, propertyName);
		}
		throw new ClassCastException(String.format("Cannot cast %s to List", o));
	}

	/**
	 * Register an adaptor   at group
	 * @param groupDef group to register the adaptor with
	 */
	public static void register(STGroup groupDef) {
		groupDef.registerModelAdaptor(List.class, new ListAdaptor());
	}
}
