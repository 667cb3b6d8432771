package org.stringtemplate.v4.adaptors;

import javax.management.openmbean.CompositeData;

import org.stringtemplate.v4.Interpreter;
import org.stringtemplate.v4.ModelAdaptor;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.misc.STNoSuchPropertyException;

/**
 * CompositeData adaptor, resolves properties as keys of the composite data
 */
public final class CompositeDataAdaptor implements ModelAdaptor
{
	/**
	 * Instances are created only by register.
	 */
	private CompositeDataAdaptor() {
	}

	private static Object getProperty(CompositeData dictionary, String propertyName) {
		// Checking the key first turns a missing key into STNoSuchPropertyException instead of the
		// exception CompositeData.get throws for unknown keys.
		if (dictionary.containsKey(propertyName)) {
			return dictionary.get(propertyName);
		}
		throw new STNoSuchPropertyException(new IllegalArgumentException(), dictionary, propertyName);
	}

	/** Get the value stored under the property name as key */
	@Override
	public Object getProperty(Interpreter interp, ST self, Object o, Object property, String propertyName)
		throws STNoSuchPropertyException
	{
		if(o instanceof CompositeData) {
			return getProperty((CompositeData)o, propertyName);
		}
		// Any target that is not CompositeData fails with ClassCastException, not
		// STNoSuchPropertyException.
		throw new ClassCastException(String.format("Cannot cast %s to CompositeData", o));
	}

	/**
	 * Register an adaptor   at group
	 * @param groupDef group to register the adaptor with
	 */
	public static void register(STGroup groupDef) {
		groupDef.registerModelAdaptor(CompositeData.class, new CompositeDataAdaptor());
	}
}
