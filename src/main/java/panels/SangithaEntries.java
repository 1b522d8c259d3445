/*
 * Parses the bundled Raaga XML once when constructed and keeps the DOM for later queries.
 * getComboboxList walks the Chakra elements and their nested children by Name attribute to fill
 * three cascading lists, and getArohaAvarohana reads the Arohana and Avarohana nodes under a
 * caller-supplied XPath. Parse failures are only printed, so the constructor never throws them to
 * callers.
 */
package panels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SangithaEntries {
	
	/**
	 * Shared by both query methods and set only by readXML.
	 */
	Document doc;
	public SangithaEntries(){
		try {
			readXML();
		} catch (SAXException | IOException | ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	//Read the information from the xml resource /Resources/Raaga.xml
	private void readXML() throws SAXException, IOException, ParserConfigurationException {
		doc  = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getResourceAsStream("/Resources/Raaga.xml"));
		doc.getDocumentElement().normalize();
	}
	
	/**
	 * Level 1 returns every Chakra name; level 2 returns the child names of the Chakra matching
	 * strChakra; any other level returns the child names of the element matching strRaaga inside
	 * that Chakra. No match yields an empty list.
	 */
	public List<String> getComboboxList(int level, String strChakra, String strRaaga) {
		List<String> itemList = new ArrayList<String>();
		NodeList chakraList = doc.getElementsByTagName("Chakra");
		if(level==1) {
			for (int n=0; n<chakraList.getLength();n++) {
				String chakra = chakraList.item(n).getAttributes().getNamedItem("Name").getNodeValue();
				itemList.add(chakra);
			}
		} else {
			for(int i=0; i<chakraList.getLength();i++) {
				String chakra = chakraList.item(i).getAttributes().getNamedItem("Name").getNodeValue();
				if(chakra.equals(strChakra)) {
					NodeList raagaList = chakraList.item(i).getChildNodes();
					if(level==2) {
						for (int j=0; j<raagaList.getLength();j++) {
							// Child lists include text nodes such as whitespace between tags,
							// which have no attributes, so only elements are read.
							if (raagaList.item(j).getNodeType() == Node.ELEMENT_NODE) {
								String raaga = raagaList.item(j).getAttributes().getNamedItem("Name").getNodeValue();
								itemList.add(raaga);
							}
						}
						break;
					} else {
						for(int k=0; k<raagaList.getLength();k++) {
							if (raagaList.item(k).getNodeType() == Node.ELEMENT_NODE) {
								String raaga = raagaList.item(k).getAttributes().getNamedItem("Name").getNodeValue();
								if(raaga.equals(strRaaga)) {
									NodeList janyaList = raagaList.item(k).getChildNodes();
									for(int l = 0; l<janyaList.getLength();l++) {
										if (janyaList.item(l).getNodeType() == Node.ELEMENT_NODE) {
											String janya = janyaList.item(l).getAttributes().getNamedItem("Name").getNodeValue();
											itemList.add(janya);
										}
									}
								}
							}
						}
					}
					// Only the first Chakra whose name matches is searched.
					break;
				}
			}
		}
		return itemList;
	}
	
	/**
	 * Returns the node values of the Arohana node's children followed by those of the Avarohana
	 * node; for text children that is their text, while the DOM gives null for element children.
	 */
	public List<String> getArohaAvarohana(String strPath) throws XPathExpressionException {
		List<String> listArohanaAvarohana = new ArrayList<String>();
		XPath xPath = XPathFactory.newInstance().newXPath();
		String pathArohana = strPath + "/Arohana";
		//The node found at the path is read as the list of its child nodes
		NodeList entriesNodeList = ((NodeList) xPath.compile(pathArohana).evaluate(doc, XPathConstants.NODE));
		for(int i = 0; i < entriesNodeList.getLength(); i++) {
	    	String strArohana = entriesNodeList.item(i).getNodeValue();
	    	System.out.println(strArohana);
	    	listArohanaAvarohana.add(strArohana);
	    }
		String pathAvarohana = strPath + "/Avarohana";
		entriesNodeList = ((NodeList) xPath.compile(pathAvarohana).evaluate(doc, XPathConstants.NODE));
		for(int i = 0; i < entriesNodeList.getLength(); i++) {
	    	String strAvarohana = entriesNodeList.item(i).getNodeValue();
	    	System.out.println(strAvarohana);
	    	listArohanaAvarohana.add(strAvarohana);
	    }
		return listArohanaAvarohana;
	}
}
