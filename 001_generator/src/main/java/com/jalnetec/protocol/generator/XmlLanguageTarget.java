/*
 * Reads a language target description from an XML stream and answers the generator's questions
 * about it. It says which built-in type names map to which target names, where templates live and
 * where output goes, and which templates apply to types, information, parameters, handlers and the
 * protocol. The document is parsed once in the constructor, with external entities, XInclude and
 * entity expansion switched off. Every later call queries that same parsed tree through XPath.
 */
package com.jalnetec.protocol.generator;

import com.jalnetec.protocol.generator.binding.TemplateSpec;
import com.jalnetec.protocol.generator.binding.Type;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlLanguageTarget implements LanguageTarget {
	public XmlLanguageTarget(InputStream inputFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inputFile);

			XPathFactory xfactory = XPathFactory.newInstance();
			templatesExpression = xfactory.newXPath().compile(
					"/languageTarget/templates");
			mapExpression = xfactory.newXPath().compile(
					"/languageTarget/typeMap/map");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public Map<String, Type> getLanguageSpecificMapOfBuiltInTypes() {
		try {
			Map<String, Type> resultMap = new HashMap<String, Type>();

			NodeList nodes = (NodeList) mapExpression.evaluate(document,
					XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node instanceof Element) {
					Element element = (Element) node;
					// Each map element yields one entry from its source to a SimpleType named by
					// target; if two share a source, the later one in document order replaces the
					// earlier. A fresh map is built on every call.
					resultMap.put(element.getAttribute("source"),
							new SimpleType(element.getAttribute("target")));
				}
			}

			return resultMap;
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
	}

	public String getRootOfTarget() {
		try {
			Node node = (Node) templatesExpression.evaluate(document,
					XPathConstants.NODE);
			// NODE returns the first templates element in document order, or null when there is
			// none, which takes the throw branch; an element without the attribute gives an empty
			// string instead.
			if (node instanceof Element) {
				Element element = (Element) node;
				return element.getAttribute("outputRoot");

			} else {
				throw new RuntimeException(
						"Bad XML. Missing LanguageTarget/@outputRoot");
			}

		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
	}

	public String getRootOfTemplates() {
		try {
			Node node = (Node) templatesExpression.evaluate(document,
					XPathConstants.NODE);
			if (node instanceof Element) {
				Element element = (Element) node;
				return element.getAttribute("templateRoot");

			} else {
				throw new RuntimeException(
						"Bad XML. Missing LanguageTarget/@templateRoot");
			}

		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The five public spec getters differ only in the type value passed on: type, information,
	 * parameter, handler or protocol.
	 */
	public List<TemplateSpec> getTypeSpecs() {
		return getSpecs("type");
	}

	public List<TemplateSpec> getInformationSpecs() {
		return getSpecs("information");
	}
	
	public List<TemplateSpec> getParameterSpecs() {
		return getSpecs("parameter");
	}

	public List<TemplateSpec> getHandlerSpecs() {
		return getSpecs("handler");
	}

	public List<TemplateSpec> getProtocolSpecs() {
		return getSpecs("protocol");
	}

	private List<TemplateSpec> getSpecs(String type) {
		try {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			// The selector is spliced into the expression inside quotes and compiled on every
			// call; each matching template element, in document order, becomes one TemplateSpec.
			XPathExpression expression = xpath
					.compile("/languageTarget/templates/template[@type='"
							+ type + "']");

			NodeList results = (NodeList) expression.evaluate(document,
					XPathConstants.NODESET);
			List<TemplateSpec> specs = new ArrayList<TemplateSpec>();
			for (int i = 0; i < results.getLength(); i++) {
				Node node = results.item(i);
				if (node instanceof Element) {
					final Element element = (Element) node;
					specs.add(new TemplateSpec() {
						// Each spec reads its attributes from the element when asked, so an absent
						// attribute comes back as an empty string.
						public String getTemplate() {
							return element.getAttribute("source");
						}

						public String getSuffix() {
							return element.getAttribute("outputSuffix");
						}

						public String getPrefix() {
							return element.getAttribute("outputPrefix");
						}

						public String getExtension() {
							return element.getAttribute("extension");
						}
					});
				}
			}

			return specs;
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
	}

	private final Document document;
	private final XPathExpression templatesExpression;
	private final XPathExpression mapExpression;

}
