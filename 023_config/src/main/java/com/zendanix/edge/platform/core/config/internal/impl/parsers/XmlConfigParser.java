package com.zendanix.edge.platform.core.config.internal.impl.parsers;

import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.internal.impl.ConfigProperties;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validates configuration XML against the bundled schema and reads its global and bundle-local
 * parameters into a ConfigProperties.
 */
public class XmlConfigParser {

    /**
     * The main node.
     */
    private static final String GLOBAL = "global";
    /**
     * The sub nodes.
     */
    private static final String LOCAL = "local";
    /**
     * The sub-node.
     */
    private static final String BUNDLE = "bundle";
    /**
     * The sub-node attribute.
     */
    private static final String SYMBOLIC_NAME = "symbolic-name";
    /**
     * The sub-node.
     */
    private static final String PARAMETER = "parameter";
    /**
     * The sub-node attribute.
     */
    private static final String KEY = "key";
    /**
     * The sub-node attribute.
     */
    private static final String VALUE = "value";
    /**
     * Schema xsd.
     */
    private static final String SCHEMA_FILE = "conf/configuration_spec.xsd";

    /**
     * Null until a parse starts and replaced at the start of each document, so after a failed
     * parse it holds whatever was read before the error.
     */
    private ConfigProperties configProperties;

    /*
     * The config XML handler class.
     */
    private class ConfigXmlHandler extends DefaultHandler {

        /**
         * The current bundle name.
         */
        private String currentBundleName;

        /**
         * To decide whether the value is local or global.
         */
        private boolean global;

        @Override
        public void startDocument() throws SAXException {
            XmlConfigParser.this.configProperties = new ConfigProperties();
        }

        /**
         * Matches on the qualified name, which with the factory's default non-namespace-aware
         * setting is the tag as written, prefix included.
         */
        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

            // The flag starts false, so parameters that come before any global element are stored
            // as local.
            if (GLOBAL.equals(name)) {
                // to tell that the following values are global ones
                global = true;
            } else if (LOCAL.equals(name)) {
                // to tell that the following values are local ones
                global = false;
            }

            if (PARAMETER.equals(name)) {
                // if a parameter was found, store it
                if (global) {
                    // a global value
                    final String paramKey = attributes.getValue(KEY);
                    final String paramValue = attributes.getValue(VALUE);
                    configProperties.putGlobalProperty(paramKey, paramValue);
                } else {
                    // a local value
                    final String bundleParamKey = attributes.getValue(KEY);
                    final String bundleParamValue = attributes.getValue(VALUE);
                    // The bundle name is null if no bundle element came before this parameter;
                    // each parameter goes to the nearest preceding bundle.
                    configProperties.putLocalProperty(bundleParamKey, bundleParamValue, currentBundleName);
                }
            } else if (BUNDLE.equals(name)) {
                // if found a bundle. collect the current bundle name
                currentBundleName = attributes.getValue(SYMBOLIC_NAME);
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            super.endElement(uri, localName, name);
        }
    }

    private boolean correctConfig = false;

    /**
     * Constructor.
     * @param stream - file with configuration
     */
    public XmlConfigParser(InputStream stream) {
        // Validation reads the stream to its end, so parse needs a fresh stream of the same file.
        SchemaFactory sFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {
            Source schemaFile = new StreamSource(Activator.getResourceAsStream("com.zendanix.edge.platform.core.config", SCHEMA_FILE));
            Source validatedFile = new StreamSource(stream);
            Schema schema = sFactory.newSchema(schemaFile);
            Validator validator = schema.newValidator();
            validator.validate(validatedFile);
            correctConfig = true;
        } catch (Exception e) {
            // Any failure, including a missing schema resource, only clears the flag; nothing is
            // rethrown or logged.
            correctConfig = false;
        }
    }

    /**
     * Parser.
     * @param stream - input stream
     */
    public void parse(InputStream stream) {
        InputSource inputSource = new InputSource(stream);
        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // If the parser supports neither feature, the exception ends the parse and marks the
            // config incorrect.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final SAXParser parser = factory.newSAXParser();
            // A successful parse keeps the flag the schema validation set.
            parser.parse(inputSource, new ConfigXmlHandler());
        } catch (Exception e) {
            correctConfig = false;
        }
    }

    /**
     * Checks config correctness.
     * @return - true if correct
     */
    public boolean isCorrectConfig() {
        return correctConfig;
    }

    /**
     * Returns config props.
     * @return config props
     */
    public ConfigProperties getConfigProperties() {
        return configProperties;
    }
}
