/*
 * Drives the whole code generation. It first runs a chain of XSLT transforms over res/tpslib.xml,
 * with each step reading the file the previous one wrote, to produce gen/tpsIntermediate.xml and a
 * text rendering of it. Then, for each language-target XML file named on the command line, it
 * builds a target and lets a TpslibGenerator parse the intermediate XML and report types, handlers
 * and protocols into lists. It replays those lists into a LanguageIndependentGeneratorTarget,
 * which writes the source files. All paths are relative to the working directory, and no exception
 * is caught, so any failure ends the run.
 */
package com.jalnetec.protocol.generator;

import com.jalnetec.protocol.generator.binding.Handler;
import com.jalnetec.protocol.generator.binding.Protocol;
import com.jalnetec.protocol.generator.binding.Type;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

import org.xml.sax.SAXException;

/**
 *
 * This is the main class for running the code generator.
 * This class only performs high level interface to {@link LanguageTarget},
 * {@link LanguageIndependentGeneratorTarget}, {@link XmlLanguageTarget}.
 *
 */
public class GeneratorRunner {

    /**
     *
     * The main method for generator.
     *
     * @param targetXmls
     *            XML files of language targets
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws XPathExpressionException
     * @throws SaxonApiException
     */
    public static void main(String[] targetXmls) throws ParserConfigurationException, SAXException,
            IOException, XPathExpressionException, SaxonApiException {

        // One builder is reused to parse the intermediate XML once for each language target.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        // These methods may throw Saxon exception
        performTransform(
                "code_generator/res/xsl/splitCompoundTypes.xsl",
                "code_generator/res/tpslib.xml",
                "code_generator/gen/splitCompoundTypes.xml");
        // Each transform reads the file the previous one wrote, so these calls must stay in this
        // order. The chain ends in gen/tpsIntermediate.xml, which the generation loop below
        // parses.
        performTransform(
                "code_generator/res/xsl/generateInlined.xsl",
                "code_generator/gen/splitCompoundTypes.xml",
                "code_generator/gen/tpsInlined.xml");
        performTransform(
                "code_generator/res/xsl/generateIntermediate.xsl",
                "code_generator/gen/tpsInlined.xml",
                "code_generator/gen/tpsIntermediate.xml");
        // The step below is not indispensable, it's just for review. You may skip
        // this step.
        performTransform(
                "code_generator/res/xsl/generateText.xsl",
                "code_generator/gen/tpsIntermediate.xml",
                "code_generator/gen/tpslib.txt");

        // All target XML files are opened before any source file is generated, so a missing target
        // file ends the run with FileNotFoundException before anything reaches the output folders.
        List<LanguageTarget> languageTargets = new ArrayList<LanguageTarget>();

        for (String targetFile: targetXmls) {
            languageTargets.add(new XmlLanguageTarget(new FileInputStream(targetFile)));
        }

        // The following code may throw XPath exception
        for (LanguageTarget currentLanguageTarget: languageTargets) {
            // Each target gets its own generator built from that target's built-in type map, so
            // built-in type names resolve per language.
            TpslibGenerator generator =
                    new TpslibGenerator(currentLanguageTarget.getLanguageSpecificMapOfBuiltInTypes());
            // The callbacks below only collect results. Files are written afterwards, once the
            // whole document has been processed, in the order types, handlers, protocols.
            List<Type> types = new ArrayList<Type>();
            List<Handler> handlers = new ArrayList<Handler>();
            List<Protocol> protocols = new ArrayList<Protocol>();
            // The intermediate XML is parsed again for every target rather than shared between
            // targets.
            generator.generate(builder.parse(new File("code_generator/gen/tpsIntermediate.xml")),
                    new TpslibGenerator.GeneratorTarget() {

                        public void newType(Type type) {
                            types.add(type);
                        }

                        public void newHandler(Handler handler) {
                            handlers.add(handler);
                        }

                        public void newProtocol(Protocol protocol) {
                            protocols.add(protocol);
                        }

                    });
            LanguageIndependentGeneratorTarget target =
                    new LanguageIndependentGeneratorTarget(currentLanguageTarget);
            for (Type type: types) {
                target.newType(type);
            }
            for (Handler handler: handlers) {
                target.newHandler(handler);
            }
            for (Protocol protocol: protocols) {
                target.newProtocol(protocol);
            }
        }

    }

    /**
     * Compiles the stylesheet, applies it to sourceXml and serializes the result to
     * outputFilename. A new Processor is created and the stylesheet recompiled on every call;
     * false asks Saxon for no licensed-edition features.
     */
    private static void performTransform(String xslFilename, String sourceXml, String outputFilename)
            throws SaxonApiException, IOException {
        StreamSource transformSource = new StreamSource(new File(xslFilename));
        Processor processor = new Processor(false);
        XsltCompiler compiler = processor.newXsltCompiler();
        XsltExecutable executable = compiler.compile(transformSource);
        XsltTransformer transformer = executable.load();
        transformer.setSource(new StreamSource(new File(sourceXml)));
        Serializer serializer = new Serializer();

        System.out.println("Output filename: " + outputFilename);
        File f = new File(outputFilename);
        // Only the immediate parent directory is created, because mkdir makes one level. For
        // code_generator/gen/... the code_generator directory must already exist. createNewFile
        // leaves an existing file in place, and the serializer then writes over it.
        f.getParentFile().mkdir();
        f.createNewFile();
        serializer.setOutputFile(f);
        transformer.setDestination(serializer);
        transformer.transform();
    }
}
