/*
 * Walks a chart document through SAX callbacks, using the current container object both as the
 * record being built and as the switch that says whether text matters. startElement opens a
 * ButtonContact for postion, information or lianxian and copies id attributes into it; characters
 * gathers text of recognised child elements into temp; endElement converts temp and stores it,
 * then on the closing container keeps the record for postion only and drops it otherwise. Text
 * outside any container is ignored.
 */
package com.CYVITIX.BBVP;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a chart file. postion elements become ButtonContact entries returned by
 * getButtonContacts(). beat, ttb, start, delay and soundname are written straight into PublicData.
 * lianxian elements append to PublicData.lianxian and lianxiannum.
 */
public class XMLContentHandler extends DefaultHandler {  
    
    private List<ButtonContact> buttoncontacts;  
    private ButtonContact buttoncontact;  
    /**
     * SAX may deliver one element's text in several characters calls, so pieces are concatenated
     * here and the field is emptied after each value is consumed.
     */
    private String temp = "";
  
    /**
     * Name of the element just opened, or null after any closing tag, so whitespace between
     * sibling tags is not added to temp.
     */
    private String preTag;  
  
    @Override  
    public void startDocument() throws SAXException {  
        buttoncontacts = new ArrayList<ButtonContact>();  
    } 
  
    
    @Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
        // Text counts only inside a container and only for the listed child names; text directly
        // under postion, information or lianxian falls through every branch.
        if (buttoncontact != null) {  
            String data = new String(ch, start, length);
            if ("m1".equals(preTag)) {  
                temp=temp+data;  
            } else if ("m2".equals(preTag)) {  
                temp=temp+data;  
            } else if ("m3".equals(preTag)) {  
                temp=temp+data; 
            } else if ("m4".equals(preTag)) {  
                temp=temp+data;  
            } else if ("beat".equals(preTag)) {  
                temp=temp+data;   
            } else if ("ttb".equals(preTag)) {  
                temp=temp+data;    
            } else if ("start".equals(preTag)) {
                temp=temp+data; 
            } else if ("delay".equals(preTag)) {  
                temp=temp+data;   
            } else if ("soundname".equals(preTag)) {  
                temp=temp+data;   
            } else if ("l0".equals(preTag)) {  
                temp=temp+data; 
            } else if ("l1".equals(preTag)) {  
                temp=temp+data; 
            } else if ("l2".equals(preTag)) {  
                temp=temp+data; 
            } else if ("l3".equals(preTag)) {  
                temp=temp+data; 
            } else if ("l4".equals(preTag)) {  
                temp=temp+data; 
            } 
        }  
    }  
    
    
    @Override  
    public void startElement(String uri, String localName, String qName,  
            Attributes attributes) throws SAXException {  
        if ("postion".equals(localName)||"information".equals(localName)||"lianxian".equals(localName)) {  
            buttoncontact = new ButtonContact();  
          if ("postion".equals(localName)) { 
              // A postion must carry a numeric id attribute; a missing one reaches parseInt as
              // null and throws NumberFormatException.
              buttoncontact.setdelay(Integer.parseInt(attributes.getValue("id")));
          }
          if ("lianxian".equals(localName)) {
        	  // Each lianxian adds one count here before its l0 and l1 children add values, e.g.
        	  // num="3" with l0 5 and l1 9 appends 3 to lianxiannum and 5, 9 to lianxian.
        	  PublicData.lianxiannum.add(Integer.parseInt(attributes.getValue("num"))); 
          }
        } else if ("m1".equals(localName)) {  
        	// m1 to m4 must sit inside an open container; otherwise buttoncontact is null and this
        	// call throws NullPointerException.
        	buttoncontact.setid0(Integer.parseInt(attributes.getValue("id"))); 
        }else if ("m2".equals(localName)) {  
        	buttoncontact.setid1(Integer.parseInt(attributes.getValue("id"))); 
        }else if ("m3".equals(localName)) {  
        	buttoncontact.setid2(Integer.parseInt(attributes.getValue("id"))); 
        }else if ("m4".equals(localName)) {  
        	buttoncontact.setid3(Integer.parseInt(attributes.getValue("id"))); 
        }  
  
        preTag = localName;  
    } 
    
    @Override  
    public void endElement(String uri, String localName, String qName)  
            throws SAXException {  
        if (buttoncontact != null && "beat".equals(localName)) {  
        	// Values are parsed exactly as gathered, with no trimming, so spaces or line breaks
        	// inside a numeric element make parseInt or parseFloat throw NumberFormatException.
        	PublicData.beat = Float.parseFloat(temp);
            temp="" ; //歸0  
        }else if (buttoncontact != null && "ttb".equals(localName)) {  
        	PublicData.ttb = Integer.parseInt(temp);
            temp="" ; //歸0  
        }else if (buttoncontact != null && "start".equals(localName)) {  
        	PublicData.start = Integer.parseInt(temp);
            temp="" ; //歸0  
        }else if (buttoncontact != null && "delay".equals(localName)) {  
        	PublicData.delay = Integer.parseInt(temp);
            temp="" ; //歸0  
        }else if (buttoncontact != null && "soundname".equals(localName)) {  
            System.out.println(temp);
        	// soundname is stored untrimmed, keeping any surrounding whitespace from the document.
        	PublicData.soundname = temp;
            temp="" ; //歸0  
        }else if (buttoncontact != null && "m1".equals(localName)) {  
        	buttoncontact.setmatter1(Integer.parseInt(temp));
            temp = "";
        } else if (buttoncontact != null && "m2".equals(localName)) {  
        	buttoncontact.setmatter2(Integer.parseInt(temp));
            temp = "";
        } else if (buttoncontact != null && "m3".equals(localName)) {  
        	buttoncontact.setmatter3(Integer.parseInt(temp));
            temp = "";
        } else if (buttoncontact != null && "m4".equals(localName)) {  
        	buttoncontact.setmatter4(Integer.parseInt(temp));
            temp = "";
        } else if (buttoncontact != null && "l0".equals(localName)) {  
        	PublicData.lianxian.add(Integer.parseInt(temp));
            temp = "";
        } else if (buttoncontact != null && "l1".equals(localName)) {  
        	PublicData.lianxian.add(Integer.parseInt(temp));
            temp = "";
        } else if (buttoncontact != null && ("l2".equals(localName) || "l3".equals(localName) || "l4".equals(localName))) {
            // A slide is the pair l0, l1; later holes are read past and not kept.
            temp = "";
        } else if (buttoncontact != null && "postion".equals(localName)) {  
            // Only postion records reach the returned list; information and lianxian records exist
            // just to keep text gathering enabled and are dropped below.
            buttoncontacts.add(buttoncontact);  
            buttoncontact = null;  
            
        }else if (buttoncontact != null && "information".equals(localName)) {  
            buttoncontact = null;  
        }else if (buttoncontact != null && "lianxian".equals(localName)) {  
            buttoncontact = null;  
        }  
        preTag = null;  
  
    }  
  
    /**
     * Returns the list built by the last parse itself, not a copy; it is null before any document
     * has started.
     */
    public List<ButtonContact> getButtonContacts() {  
       
    	return buttoncontacts;  
    }  
  
}
