/*
 * Checks the generator end to end from the test's working folder. Before each test, the old copy
 * of the shipped code_generator/res tree and OUTPUT are deleted and res is copied in fresh, so
 * each test sees only its own files. One test runs GeneratorRunner.main on cpp.xml and reads back
 * the listing, headers and source it writes. One builds a language target from inline XML and a
 * one-template folder to pin each string format. One shows that a missing second target XML throws
 * before OUTPUT exists.
 */
package com.jalnetec.protocol.generator;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the generator in Surefire's working folder, target/work/generator, on a copy of the shipped
 * code_generator/res; the generated code lands in target/nbservices/generator.
 */
public class GeneratorRunnerTest {

    /**
     * The folder Surefire runs in, made absolute so that OUTPUT can be derived from its parent
     * folders and its own name.
     */
    private static final Path WORK = Paths.get("").toAbsolutePath();

    /**
     * Two levels up, then nbservices and the working folder's name: from .../target/work/generator
     * this normalizes to .../target/nbservices/generator.
     */
    private static final Path OUTPUT =
            WORK.resolve("../../nbservices").resolve(WORK.getFileName()).normalize();

    @Before
    public void copyShippedResources() throws IOException {
        // Guards the path arithmetic of OUTPUT and the deletions below, which would otherwise act
        // on folders outside target/.
        assertTrue("must run two levels below target/, not in " + WORK,
                WORK.getParent().getParent().endsWith("target"));
        // Earlier runs leave both trees behind; clearing them first keeps Files.copy from failing
        // on existing targets and leaves no stale generated files for the asserts to find.
        delete(WORK.resolve("code_generator"));
        delete(OUTPUT);
        // The basedir property names the module folder that holds the shipped code_generator/res.
        Path res = Paths.get(System.getProperty("basedir"), "code_generator", "res");
        // Only code_generator is created here; res itself comes from the walk, whose first entry
        // is res and copies as an empty folder at code_generator/res.
        Files.createDirectories(WORK.resolve("code_generator"));
        try (Stream<Path> files = Files.walk(res)) {
            // Files.walk lists each folder before its contents, so every target folder exists
            // before the files inside it are copied; res.relativize(res) is the empty path, which
            // maps onto code_generator/res itself.
            for (Path from : (Iterable<Path>) files::iterator) {
                Files.copy(from, WORK.resolve("code_generator/res").resolve(res.relativize(from).toString()));
            }
        }
    }

    @Test
    public void generatesCppForTheShippedLibrary() throws Exception {
        // The path is relative, so it resolves against WORK, where the copy of res now sits.
        GeneratorRunner.main(new String[] {"code_generator/res/cpp.xml"});

        // The text listing pins the model the generator built: CardPayment's base Payment, an
        // int32 array field and the PlaceOrder handler's request and response types.
        String listing = read(WORK.resolve("code_generator/gen/tpslib.txt"));
        assertThat(listing, containsString("type CardPayment : Payment\n    String cardNumber\n"));
        assertThat(listing, containsString("    int32[] articles\n"));
        assertThat(listing, containsString("handler PlaceOrder: Order -> Receipt\n"));

        // Headers go under OUTPUT, not WORK; Payment.h forward-declares both subtypes and
        // CardPayment.h carries its discriminator value as METHOD = 1.
        Path headers = OUTPUT.resolve("include/generated");
        String payment = read(headers.resolve("Payment.h"));
        assertThat(payment, containsString("class CardPayment;\nclass CashPayment;\n"));
        assertThat(payment, containsString("    int32_t method;\n"));
        String cardPayment = read(headers.resolve("CardPayment.h"));
        assertThat(cardPayment, containsString("class CardPayment : public Payment {"));
        assertThat(cardPayment, containsString("    static const int32_t METHOD = 1;\n"));

        // The compound types are split out at each depth, and the String field has its mapped type.
        String customer = read(headers.resolve("Customer.h"));
        assertThat(customer, containsString("    protocol::AutoSharedPtr<protocol::UtfString> name;\n"));
        assertThat(customer, containsString("    protocol::AutoSharedPtr<Address> address;\n"));
        assertThat(read(headers.resolve("Address.h")), containsString("    protocol::AutoSharedPtr<GeoPoint> position;\n"));
        assertThat(read(headers.resolve("GeoPoint.h")), containsString("    double latitude;\n"));
        assertThat(read(headers.resolve("Order.h")), containsString("    std::vector<int32_t> articles;\n"));

        // Each handler's parameters and information are typedefs of its request and response
        // types, and the handler declares a pure virtual handle taking both.
        assertThat(read(headers.resolve("PlaceOrderHandler.h")),
                containsString("virtual void handle(const OrderParameters &parameters,\n"
                        + "            ReceiptInformation &information) = 0;"));
        assertThat(read(headers.resolve("OrderParameters.h")), containsString("typedef Order OrderParameters;"));
        assertThat(read(headers.resolve("ReceiptInformation.h")),
                containsString("typedef Receipt ReceiptInformation;"));

        // The protocol source includes each handler header, PlaceOrder before Search.
        assertThat(read(OUTPUT.resolve("src/protocol/ShopProtocol.cpp")),
                containsString("#include \"PlaceOrderHandler.h\"\n#include \"SearchHandler.h\"\n"));
    }

    @Test
    public void rendersEachFormatOfTheStringRenderer() throws IOException {
        // A throwaway template folder holding one template, type.st, whose body applies every
        // format to the type's name or wire name, separated by bars.
        Path templates = Files.createDirectories(WORK.resolve("formats"));
        Files.write(templates.resolve("type.st"), ("type(type) ::= <<"
                + "<type.name; format=\"toUpper\">|<type.name; format=\"toLower\">|"
                + "<type.name; format=\"toUpperFirst\">|<type.wireName; format=\"toLowerFirst\">|"
                + "<type.name; format=\"spaceToCamelCase\">|<type.name; format=\"dashToUnderscore\">|"
                + "<type.wireName; format=\"camelCaseToUnderscore\">|<type.wireName; format=\"toInitials\">|"
                + "<type.name>|<type.name; format=\"unknown\">\n>>").getBytes(StandardCharsets.UTF_8));
        // templateRoot is the absolute folder path; the template entry binds type 'type' to source
        // 'type' with output suffix Formats and extension txt.
        String xml = "<languageTarget><templates templateRoot='" + templates + "'>"
                + "<template type='type' source='type' outputSuffix='Formats' extension='txt'/>"
                + "</templates></languageTarget>";

        // newType renders the type template for a SimpleType whose name, hello big-World, holds a
        // space and a dash for the case and separator formats to act on.
        new LanguageIndependentGeneratorTarget(
                new XmlLanguageTarget(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))))
                .newType(new SimpleType("hello big-World"));

        // Worked through: the name gives HELLO BIG-WORLD, hello big-world, Hello big-World,
        // HelloBig-World and hello big_World; the wire name SimpleType gives simpleType,
        // simple_type and st; plain and unknown formats leave the name as is. The file name is the
        // name plus Formats and .txt.
        assertEquals("HELLO BIG-WORLD|hello big-world|Hello big-World|simpleType|HelloBig-World|"
                + "hello big_World|simple_type|st|hello big-World|hello big-World",
                read(OUTPUT.resolve("src/protocol/hello big-WorldFormats.txt")));
    }

    @Test
    public void missingTargetXmlStopsTheRunBeforeAnyCode() {
        // The first XML exists and the second does not; the throw plus the absent OUTPUT show that
        // every target XML is read before anything is written.
        assertThrows(FileNotFoundException.class, () -> GeneratorRunner.main(
                new String[] {"code_generator/res/cpp.xml", "code_generator/res/missing.xml"}));
        assertFalse(Files.exists(OUTPUT));
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /**
     * Reverse order puts each path before its parent, since a child's path extends its parent's,
     * so folders are already empty when their turn comes.
     */
    private static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }
}
