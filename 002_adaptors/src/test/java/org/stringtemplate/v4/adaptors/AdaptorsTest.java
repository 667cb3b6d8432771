/*
 * Checks two StringTemplate model adaptors against a bare STGroup: one reads list elements by an
 * index given as a string or a number, the other reads CompositeData items by key. Each test
 * registers its adaptor, installs the recording listener, defines an inline template, renders it,
 * then checks both the text and the exact messages the group reported.
 */
package org.stringtemplate.v4.adaptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import org.junit.Test;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STErrorListener;
import org.stringtemplate.v4.misc.ErrorType;
import org.stringtemplate.v4.misc.STMessage;

public class AdaptorsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh group and an empty
     * error list.
     */
    private final STGroup group = new STGroup();

    /** Every message the group reports; ST4's own ErrorBuffer drops NO_SUCH_PROPERTY. */
    private final List<STMessage> errors = new ArrayList<STMessage>();

    /**
     * Routes all four kinds of message into errors, so the tests can count them and check their
     * type.
     */
    private final STErrorListener listener = new STErrorListener() {
        public void compileTimeError(STMessage msg) {
            errors.add(msg);
        }

        public void runTimeError(STMessage msg) {
            errors.add(msg);
        }

        public void IOError(STMessage msg) {
            errors.add(msg);
        }

        public void internalError(STMessage msg) {
            errors.add(msg);
        }
    };

    @Test
    public void listAdaptorPicksTheElementAtAnIndex() {
        ListAdaptor.register(group);
        group.setListener(listener);
        // With names Ann, Bob and index 0: "1" parses to 1 and gives Bob, the number 0 gives Ann,
        // and "one" fails to parse.
        group.defineTemplate("pick", "names,index", "<names.(\"1\")> <names.(index)>;<names.(\"one\")>");
        ST st = group.getInstanceOf("pick");
        st.add("names", Arrays.asList("Ann", "Bob"));
        st.add("index", 0);

        // An index that is no number is an internal error, which ends the rendering.
        assertEquals("Bob Ann;", st.render());
        // Exactly one message: the unparsable index, with no other error reported along the way.
        assertEquals(1, errors.size());
        assertEquals(ErrorType.INTERNAL_ERROR, errors.get(0).error);
        assertThat(errors.get(0).toString(), containsString("NumberFormatException"));
    }

    @Test
    public void compositeDataAdaptorReadsAnItemByItsKey() throws Exception {
        CompositeDataAdaptor.register(group);
        group.setListener(listener);
        group.defineTemplate("line", "row", "<row.count> of <row.item><row.price>;");
        // The row type's item names and descriptions are both item and count; it has no price
        // item, which the template asks for.
        CompositeType rowType = new CompositeType("Row", "an order line",
                new String[] {"item", "count"}, new String[] {"item", "count"},
                new OpenType<?>[] {SimpleType.STRING, SimpleType.INTEGER});
        ST st = group.getInstanceOf("line");
        st.add("row", new CompositeDataSupport(rowType, new String[] {"item", "count"}, new Object[] {"tea", 2}));

        // A missing key renders nothing and is reported as NO_SUCH_PROPERTY.
        assertEquals("2 of tea;", st.render());
        assertEquals(1, errors.size());
        assertEquals(ErrorType.NO_SUCH_PROPERTY, errors.get(0).error);
    }
}
