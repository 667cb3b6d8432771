/*
 * Turns an intermediate XML description of a protocol into binding objects and hands them to a
 * GeneratorTarget. generate reads every /intermediate/type element, wraps it in a TypeImpl,
 * records it in the shared name-to-type map and passes it to newType. It then passes each
 * /intermediate/handler to newHandler, and finally the /intermediate root to newProtocol. The
 * wrappers copy nothing: each getter reads its DOM element when called. Every reference to another
 * type (field types, bases, subtypes, request and response types) is looked up in the shared map
 * at call time, so such lookups only find types registered by then.
 */
package com.jalnetec.protocol.generator;

import com.jalnetec.protocol.generator.binding.Field;
import com.jalnetec.protocol.generator.binding.Handler;
import com.jalnetec.protocol.generator.binding.Protocol;
import com.jalnetec.protocol.generator.binding.Request;
import com.jalnetec.protocol.generator.binding.Response;
import com.jalnetec.protocol.generator.binding.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TpslibGenerator {
	/**
	 * The map reference is kept as given and generate adds to it, so entries the caller put in
	 * beforehand stay available to the wrappers' lookups.
	 */
	public TpslibGenerator(Map<String, Type> fqnToTypeMap) {
		this.fqnToTypeMap = fqnToTypeMap;
	}

	public void generate(Document document, GeneratorTarget target)
			throws XPathExpressionException {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		// One XPath object is reused; each query is compiled and run against the whole document in
		// turn, so the stages run in the order types, handlers, protocol.
		XPathExpression fromIntermediate = xpath
				.compile("/intermediate/type");

		// Generate the types
		NodeList allTypesInter = (NodeList) fromIntermediate.evaluate(document,
				XPathConstants.NODESET);
		for (int i = 0; i < allTypesInter.getLength(); i++) {
			Node possible = allTypesInter.item(i);
			if (possible instanceof Element) {
				Element typeElement = (Element) possible;
				Type type = new TypeImpl(typeElement);

				// Types are registered one at a time just before newType is called. A target that
				// resolves references inside newType therefore sees only this type, those before
				// it in document order and whatever the map held already. The key is the name
				// attribute alone, without the package.
				fqnToTypeMap.put(type.getName(), type);
				target.newType(type);
			}
		}

		// Generate the handlers.
		fromIntermediate = xpath.compile("/intermediate/handler");

		NodeList allHandlers = (NodeList) fromIntermediate.evaluate(document,
				XPathConstants.NODESET);
		for (int i = 0; i < allHandlers.getLength(); i++) {
			if (allHandlers.item(i) instanceof Element) {
				Element handlerElement = (Element) allHandlers.item(i);
				Handler handler = new HandlerImpl(handlerElement);
				target.newHandler(handler);
			}
		}

		fromIntermediate = xpath.compile("/intermediate");

		Node possibleProtocol = (Node) fromIntermediate.evaluate(document,
				XPathConstants.NODE);
		// evaluate yields null when the document has no intermediate root, and null fails
		// instanceof, so newProtocol is then not called at all.
		if (possibleProtocol instanceof Element) {
			Element protocolElement = (Element) possibleProtocol;
			final Protocol protocol = new ProtocolImpl(protocolElement);
			target.newProtocol(protocol);
		}
	}

	/**
	 * Receives the bindings in the order generate produces them: every type, then every handler,
	 * then at most one protocol.
	 */
	public static interface GeneratorTarget {
		public void newType(Type type);

		public void newHandler(Handler handler);

		public void newProtocol(Protocol protocol);
	}

	private final Map<String, Type> fqnToTypeMap;

	private final class HandlerImpl implements Handler {
		private HandlerImpl(Element elementToSet) {
			handler = elementToSet;
		}

		public String getName() {
			return handler.getAttribute("name");
		}

		/**
		 * Splits on a literal dot, so package a.b.c gives [a, b, c]; an absent attribute reads as
		 * the empty string, which splits into a single empty element.
		 */
		public List<String> getPackage() {
			return Arrays.asList(handler.getAttribute("package").split("\\."));
		}

		public Request getRequest() {
			// getElementsByTagName searches all descendants in document order, and item(0) is null
			// when there are none. Null fails the instanceof test, so a handler without a request
			// throws here rather than returning null.
			Node node = handler.getElementsByTagName("request").item(0);
			if (node instanceof Element) {
				return new RequestImpl((Element) node);
			} else {
				throw new RuntimeException("Missing Request in " + getName()
						+ " Handler");
			}
		}

		public Response getResponse() {
			Node node = handler.getElementsByTagName("response").item(0);
			if (node instanceof Element) {
				return new ResponseImpl((Element) node);
			} else {
				throw new RuntimeException("Missing Response in " + getName()
						+ " Handler");
			}
		}

		private final Element handler;
	}

	private final class RequestImpl implements Request {

		private RequestImpl(Element message) {
			request = message;
		}

		public Type getType() {
			// Resolved through the shared map on each call, keyed by the type attribute, so the
			// result depends on what generate has registered by the time this runs.
			return fqnToTypeMap.get(request.getAttribute("type"));
		}

		public List<String> getPackage() {
			return Arrays.asList(request.getAttribute("package").split("\\."));
		}

		public String getWireName() {
			return request.getAttribute("wireName");
		}

		public String getTargetName() {
			return request.getAttribute("targetName");
		}

		public String getVerificationItem() {
			return request.getAttribute("verificationItem");
		}

		private final Element request;
	}

	private final class ResponseImpl implements Response {
		private ResponseImpl(Element message) {
			response = message;
		}

		public Type getType() {
			return fqnToTypeMap.get(response.getAttribute("type"));
		}

		public List<String> getPackage() {
			return Arrays.asList(response.getAttribute("package").split("\\."));
		}

		public String getWireName() {
			return response.getAttribute("wireName");
		}

		public String getTargetName() {
			return response.getAttribute("targetName");
		}

		public String getVerificationItem() {
			return response.getAttribute("verificationItem");

		}

		private final Element response;
	}

	private final class ProtocolImpl implements Protocol {
		private ProtocolImpl(Element elementToSet) {
			protocol = elementToSet;
		}

		/**
		 * Builds fresh HandlerImpl wrappers on each call, one for every handler element below the
		 * protocol at any depth. These are separate objects from the ones passed to newHandler,
		 * though they read the same elements.
		 */
		public List<Handler> getHandlers() {
			List<Handler> handlerList = new ArrayList<Handler>();
			NodeList handlers = protocol.getElementsByTagName("handler");
			for (int i = 0; i < handlers.getLength(); i++) {
				if (handlers.item(i) instanceof Element) {
					Handler handler = new HandlerImpl((Element) handlers
							.item(i));
					handlerList.add(handler);
				}
			}
			return handlerList;
		}

		public String getName() {
			return protocol.getAttribute("name");
		}

		public List<String> getPackage() {
			return Arrays.asList(protocol.getAttribute("package").split("\\."));
		}

		private final Element protocol;

	}

	private final class TypeImpl implements Type {
		private TypeImpl(Element elementToSet) {
			type = elementToSet;
		}

		@Override
		public String toString() {
			// Joins each package part and the name with dots: package com.x and name Foo give
			// com.x.Foo.
			StringBuilder buildResult = new StringBuilder();

			for (String pkg : getPackage()) {
				buildResult.append(pkg).append('.');
			}

			buildResult.append(getName());

			return buildResult.toString();
		}

		public String getName() {
			return type.getAttribute("name");
		}

		public List<String> getPackage() {
			return Arrays.asList(type.getAttribute("package").split("\\."));
		}

		public List<Field> getFields() {
			// Collects field elements at any depth below this type, in document order; each
			// becomes an anonymous Field that reads its element lazily.
			NodeList fields = type.getElementsByTagName("field");
			ArrayList<Field> results = new ArrayList<Field>();
			for (int i = 0; i < fields.getLength(); i++) {
				Node node = fields.item(i);
				if (node instanceof Element) {
					final Element element = (Element) node;
					Field field = new Field() {

						@Override
						public String toString() {
							// Prints the type, an optional [], a space, the name and a semicolon.
							// For example, an array field count whose type resolves to a TypeImpl
							// with package com.x and name Foo prints com.x.Foo[] count;.
							StringBuilder builder = new StringBuilder();
							builder.append(getType());

							if (isArray()) {
								builder.append("[]");
							}

							builder.append(' ');
							builder.append(getName());
							builder.append(";");

							return builder.toString();
						}

						// Flags accept only the value yes, compared case-insensitively; YES
						// counts, while no, true or an absent attribute all give false.
						public boolean isArray() {

							return element.getAttribute("isArray")
							.equalsIgnoreCase("yes");

						}

						public String getWireName() {
							return element.getAttribute("wireName");
						}


						public String getTargetName() {
							return element.getAttribute("targetName");
						}


						public String getVerificationItem() {
							return element.getAttribute("verificationItem");
						}


						// True whenever the verificationItem attribute holds any text, whatever
						// its value.
						public boolean isVerification() {
							return !element.getAttribute("verificationItem").equalsIgnoreCase("");
						}


						public boolean isForVerification() {
							return element.getAttribute("forVerification")
									.equalsIgnoreCase("yes");
						}


						public Type getType() {
							return fqnToTypeMap.get(element
									.getAttribute("type"));
						}

						public String getName() {
							return element.getAttribute("name");
						}

						public String defaultValue() {
							return element.getAttribute("default") != null ? element
									.getAttribute("default")
									: "";
						}

						// Compares the raw type attribute, not the resolved Type, so String in any
						// case counts even when the map has no entry for it.
						public boolean isString() {
							return element.getAttribute("type")
									.equalsIgnoreCase("String");
						}

						public boolean isBool() {
							return element.getAttribute("type")
									.equalsIgnoreCase("bool");
						}

						public boolean isBinaryData() {
							return element.getAttribute("type")
							.equalsIgnoreCase("BinaryData");
						}

						public boolean isSimple() {
							return element.getAttribute("isSimple")
									.equalsIgnoreCase("yes");
						}
						
						public boolean isOptional() {
							return element.getAttribute("isOptional")
									.equalsIgnoreCase("yes");
						}

						public String getDescription() {
							return element.getAttribute("description");
						}

					};
					results.add(field);
				}
			}
			return results;
		}

		public boolean isAbstract() {
			return type.getAttribute("isAbstract").equalsIgnoreCase("yes");
		}

		public Type getBase() {
			return fqnToTypeMap.get(type.getAttribute("base"));
		}

		public String getDiscriminatorName() {
			// Only the first discriminator element at any depth is used; without one the name is
			// empty.
			NodeList discriminators = type
					.getElementsByTagName("discriminator");
			if (discriminators.getLength() == 0) {
				return "";
			} else {
				return ((Element) discriminators.item(0))
						.getAttribute("name");
			}
		}

		public Type getDiscriminatorType() {
			NodeList discriminators = type
					.getElementsByTagName("discriminator");
			// With no discriminator a fresh SimpleType with an empty name is returned, so callers
			// get a Type object rather than the result of a map lookup.
			if (discriminators.getLength() == 0) {
				return new SimpleType("");
			} else {
				return fqnToTypeMap.get(((Element) discriminators.item(0))
						.getAttribute("type"));
			}
		}

		public boolean isBuiltIn() {
			// intermediate types are never built in
			return false;
		}

		public List<Type> getSubTypes() {
			List<Type> types = new ArrayList<Type>();
			NodeList subTypes = type.getElementsByTagName("subType");
			// Each subType node is cast to Element and looked up by its type attribute; the list
			// keeps document order and one entry per node, duplicates included.
			for (int i = 0; i < subTypes.getLength(); i++) {
				types.add(fqnToTypeMap.get(((Element) subTypes.item(i))
						.getAttribute("type")));
			}
			return types;
		}

		public String getDiscriminatorValue() {
			return type.getAttribute("discriminator-value") == null ? ""
					: type.getAttribute("discriminator-value");
		}

		public boolean isString() {
			// TypeImpl always answers false here; only fields test for String, through their type
			// attribute.
			return false;
		}

		public boolean isBinaryData() {
			// Checks the name attribute case-insensitively, so binaryData and BINARYDATA both
			// match.
			return type.getAttribute("name").equalsIgnoreCase("binarydata");
		}

		public boolean isSimple() {
			return type.getAttribute("isSimple").equalsIgnoreCase("yes");
		}
		
		public boolean isOptional() {
			return type.getAttribute("isOptional").equalsIgnoreCase("yes");
		}

		public boolean isVerification() {
			return !type.getAttribute("verificationItem").equalsIgnoreCase("");
		}


		public boolean isForVerification() {
			return type.getAttribute("forVerification")
					.equalsIgnoreCase("yes");
		}


		public String getWireName() {
			return type.getAttribute("wireName");
		}

		public String getTargetName() {
			return type.getAttribute("targetName");
		}

		public String getDescription() {
			return type.getAttribute("description");
		}

		private final Element type;
	}

}
