/*
 * Walks a parsed XML tree whose root is a "boot" element and turns it into flat lists: metadata
 * (timeout and default label), menu items, commands, and labels that mark positions in the command
 * list. visitDocument starts a depth-first descent through visitElement_boot, which hands meta,
 * menu and commands sections to their visitors. Each leaf visitor reads its attributes, parses
 * numeric ones with parseUnsignedInt32, and appends one object to a shared Vector. A label records
 * the current size of the command list, so children are visited strictly in document order, and
 * the getters reflect only what has been visited so far.
 */
package com.philips.sc.soton.bootcompiler;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class BootScanner
{
    /**
     * Parsed tree supplied by the constructor; the scanner only reads it.
     */
    Document document;

    /**
     * Accumulators filled in document order by the visitors. Nothing ever clears them, so a second
     * call to visitDocument appends a second copy of every entry.
     */
    Vector metadata      = new Vector();
    Vector menuItems     = new Vector();
    Vector labels        = new Vector();
    /**
     * Its size at the moment a label element is reached becomes that label's position, so labels
     * index into this list.
     */
    Vector commands      = new Vector() ;
	
	public BootScanner(Document doc)
	{
		document = doc;
	}

    /**
     * Returns without adding anything when the tree has no root or the root tag is not "boot".
     * Otherwise any ParseException from a visitor propagates, and the lists keep whatever was
     * appended before the failure.
     */
    public void visitDocument() throws ParseException
    {
        Element docElement = document.getDocumentElement();
		if(docElement==null || !docElement.getTagName().equals("boot"))
			return;

        visitElement_boot(docElement);		
    }

    /**
     * An exactly sized typed array lets toArray fill it in place. An empty list gives a
     * zero-length array, and later changes to the Vector do not reach a copy already returned.
     */
    public Metadata[] getMetadata()
    {
        Metadata[] tmp = new Metadata[metadata.size()];
        metadata.toArray(tmp);
        return tmp;
    }

    public MenuItem[] getMenuItems()
    {
        MenuItem[] tmp = new MenuItem[menuItems.size()];
        menuItems.toArray(tmp);
        return tmp;
    }

    public Label[] getLabels()
    {
        Label[] tmp = new Label[labels.size()];
        labels.toArray(tmp);
        return tmp;
    }

    public Command[] getCommands()
    {
        Command[] tmp = new Command[commands.size()];
        commands.toArray(tmp);
        return tmp;
    }

    /**
     * Accepts decimal text or lowercase "0x" hexadecimal and returns a long so that the whole
     * unsigned 32-bit range fits. For example, "0xFFFFFFFF" gives 4294967295, which equals big-1
     * and is accepted, while "4294967296" is rejected as too large.
     */
    public long parseUnsignedInt32(String nr) throws ParseException
    {
        long result = 0;
        long big    = 1;
        // big is 2^32, so big-1 is the largest value allowed.
        big = big << 32;

        // A leading minus is rejected here with its own message. Otherwise a negative decimal
        // would parse and then pass the upper-bound check.
        if(nr.startsWith("-"))
            throw new ParseException("Failed to parse \""+nr+"\", signed!");

        try
        {
            // Only the lowercase prefix selects base 16. "0X10" goes to the decimal branch and
            // fails to parse.
            if(nr.startsWith("0x"))
                result = Long.parseLong (nr.substring(2), 16);
            else
                result = Long.parseLong (nr);
        }
        catch(NumberFormatException e)
        {
            // Empty text, non-digit characters and values too long for a long all end here, with
            // the original text quoted in the message.
            throw new ParseException("Failed to parse \""+nr+"\"");
        }

        if(result > (big-1))
            throw new ParseException("Value to large! "+nr+" => "+result);

        return result;
    }

    /**
     * Only element children are examined, so whitespace, comments and unknown tags under boot are
     * ignored. Repeated meta, menu or commands sections are each visited in turn and append to the
     * same lists.
     */
    void visitElement_boot(Element node) throws ParseException
    {
        NodeList nodes = node.getChildNodes();

        for(int i=0; i<nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            switch(n.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    Element e = (Element) n;
                    if(e.getTagName().equals("meta"))
                        visitElement_meta(e);

                    if(e.getTagName().equals("menu"))
                        visitElement_menu(e);

                    if(e.getTagName().equals("commands"))
                        visitElement_commands(e);
                    break;
            }
        }
    }

    /**
     * timeout and default children are handled in the order they appear, and any other child
     * element is ignored.
     */
    void visitElement_meta(Element node) throws ParseException
    {
        NodeList nodes = node.getChildNodes();

        for(int i=0; i<nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            switch(n.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    Element e = (Element) n;
                    if(e.getTagName().equals("timeout"))
                        visitElement_timeout(e);

                    if(e.getTagName().equals("default"))
                        visitElement_default(e);

                    break;
            }
        }
    }

    /**
     * time stays 0 when the attribute is missing. Each timeout element adds its own entry, and
     * nothing here limits how many there are.
     */
    void visitElement_timeout(Element node) throws ParseException
    {
        // Element data.
        long time   = 0;

        // Attributes are scanned by name, so unrecognised attributes are ignored rather than
        // reported.
        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("time"))
                time = parseUnsignedInt32(n.getValue());
        }

        metadata.add(new Timeout(time));
    }

    /**
     * When the label attribute is absent, a DefaultLabel whose name is null is still added.
     */
    void visitElement_default(Element node) throws ParseException
    {
        // Element data.
        String label        = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("label"))
                label = n.getValue();
        }

        metadata.add(new DefaultLabel(label));
    }

    /**
     * Only item children add menu entries; other elements inside menu are ignored.
     */
    void visitElement_menu(Element node) throws ParseException
    {
        NodeList nodes = node.getChildNodes();

        for(int i=0; i<nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            switch(n.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    Element e = (Element) n;
                    if(e.getTagName().equals("item"))
                        visitElement_item(e);

                    break;
            }
        }
    }

    /**
     * Pairs the label attribute with the element's character content to form one menu entry.
     */
    void visitElement_item(Element node) throws ParseException
    {
        // Element data.
        String label  = null;
        String text   = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("label"))
                label = n.getValue();
        }

        // Each TEXT_NODE child overwrites text, so only the last text segment survives. For
        // example, <item label="a">Linux<!--x--> safe</item> keeps " safe". CDATA sections have a
        // different node type and are skipped, and text stays null when there is no text child.
        NodeList nodes = node.getChildNodes();
        for(int i=0; i<nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            switch(n.getNodeType())
            {
            case Node.TEXT_NODE:
                Text t = (Text) n;
                text = t.getData();
                break;
            }
        }

        menuItems.add(new MenuItem(label, text));
    }

    /**
     * Unlike the other sections, every child element here must be a known command tag or the scan
     * stops with a ParseException. Non-element children such as whitespace are skipped.
     */
    void visitElement_commands(Element node) throws ParseException
    {
        NodeList nodes = node.getChildNodes();

        for(int i=0; i<nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            // Reset for every child, so the unknown-tag check applies to that child alone.
            boolean handled = false;
            switch(n.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    Element e = (Element) n;
                    // The tests are independent ifs rather than else-if. Because the tag names are
                    // distinct, at most one branch runs, and handled records whether any did.
                    if(e.getTagName().equals("label"))
                    {
                        visitElement_label(e);
                        handled = true;
                    }

                    if(e.getTagName().equals("run"))
                    {
                        visitElement_run(e);
                        handled = true;
                    }

                    if(e.getTagName().equals("runtm"))
                    {
                        visitElement_runtm(e);
                        handled = true;
                    }

                    if(e.getTagName().equals("load"))
                    {
                        visitElement_load(e);
                        handled = true;
                    }

                    if(e.getTagName().equals("gunzip"))
                    {
                        visitElement_gunzip(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("bunzip2"))
                    {
                        visitElement_bunzip2(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("goto"))
                    {
                        visitElement_goto(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("arg"))
                    {
                        visitElement_arg(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("param"))
                    {
                        visitElement_param(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("scratch"))
                    {
                        visitElement_scratch(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("memset"))
                    {
                        visitElement_memset(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("echo"))
                    {
                        visitElement_echo(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("onerror"))
                    {
                        visitElement_onerror(e);
                        handled = true;
                    }
                    if(e.getTagName().equals("exit"))
                    {
                        visitElement_exit(e);
                        handled = true;
                    }

                    if(e.getTagName().equals("initrd"))
                    {
                        visitElement_initrd(e);
                        handled = true;
                    }

                    if(!handled)
                        throw new ParseException("Unknown command \""+e.getTagName()+"\"");

                    break;
            }
        }
    }

    /**
     * The position stored is commands.size() at this point, which is the index the next command
     * will receive. For example, after a run and a load, a label gets 2 and marks the third
     * command. A label placed after the last command equals the list length. Labels add no
     * command.
     */
    void visitElement_label(Element node) throws ParseException
    {
        // Element data.
        String name = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("name"))
                name = n.getValue();
        }

        labels.add(new Label(name, commands.size()));
    }

    /**
     * address stays 0 when the attribute is missing; a value above 32 bits raises a
     * ParseException.
     */
    void visitElement_run(Element node) throws ParseException
    {
        // Element data.
        long address = 0;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("address"))
                address = parseUnsignedInt32(n.getValue());
        }

        commands.add(new Run(address));
    }

    /**
     * Same attribute handling as run, recorded under a different command type.
     */
    void visitElement_runtm(Element node) throws ParseException
    {
        // Element data.
        long address = 0;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("address"))
                address = parseUnsignedInt32(n.getValue());
        }

        commands.add(new RunTM(address));
    }

    /**
     * file stays null and address stays 0 when their attributes are missing.
     */
    void visitElement_load(Element node) throws ParseException
    {
        // Element data.
        String  file    = null;
        long    address = 0;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("file"))
                file = n.getValue();
            if(n.getName().equals("address"))
                address = parseUnsignedInt32(n.getValue());
        }

        commands.add(new Load(file, address));
    }

    /**
     * Same file and address handling as load, recorded as a gunzip command.
     */
    void visitElement_gunzip(Element node) throws ParseException
    {
        // Element data.
        String  file    = null;
        long    address = 0;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("file"))
                file = n.getValue();
            if(n.getName().equals("address"))
                address = parseUnsignedInt32(n.getValue());
        }

        commands.add(new GUnZip(file, address));
    }

    /**
     * Same file and address handling as load, recorded as a bunzip2 command.
     */
    void visitElement_bunzip2(Element node) throws ParseException
    {
        // Element data.
        String  file    = null;
        long    address = 0;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("file"))
                file = n.getValue();
            if(n.getName().equals("address"))
                address = parseUnsignedInt32(n.getValue());
        }

        commands.add(new BUnZip2(file, address));
    }

    /**
     * Only the target name is stored; it is not matched against the labels list here.
     */
    void visitElement_goto(Element node) throws ParseException
    {
        // Element data.
        String  label = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("label"))
                label = n.getValue();
        }

        commands.add(new GoTo(label));
    }

    /**
     * A missing value attribute gives an Arg holding null.
     */
    void visitElement_arg(Element node) throws ParseException
    {
        // Element data.
        String value = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("value"))
                value = n.getValue();
        }

        commands.add(new Arg(value));
    }

    /**
     * name and value are read independently, so either may be null.
     */
    void visitElement_param(Element node) throws ParseException
    {
        // Element data.
        String name  = null;
        String value = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("name"))
                name = n.getValue();
            if(n.getName().equals("value"))
                value = n.getValue();
        }

        commands.add(new Param(name, value));
    }

    /**
     * set and index are parsed as unsigned 32-bit values and then narrowed to int, so values of
     * 0x80000000 and above become negative. For example, 0xFFFFFFFF becomes -1. value keeps the
     * full unsigned range as a long.
     */
    void visitElement_scratch(Element node) throws ParseException
    {
        // Element data.
        int      set    = 0;
        int      index  = 0;
        long     value  = 0;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("set"))
                set = (int) parseUnsignedInt32(n.getValue());
            if(n.getName().equals("index"))
                index = (int) parseUnsignedInt32(n.getValue());
            if(n.getName().equals("value"))
                value = parseUnsignedInt32(n.getValue());
        }

        commands.add(new Scratch(set, index, value));
    }

    /**
     * length is narrowed to int in the same way as scratch's set and index, while address and
     * value stay long.
     */
    void visitElement_memset(Element node) throws ParseException
    {
        // Element data.
        long address   = 0;
        int  length    = 0;
        long value     = 0;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("address"))
                address = parseUnsignedInt32(n.getValue());
            if(n.getName().equals("length"))
                length = (int) parseUnsignedInt32(n.getValue());
            if(n.getName().equals("value"))
                value = parseUnsignedInt32(n.getValue());
        }

        commands.add(new MemSet(address, length, value));
    }

    /**
     * The text comes from the string attribute, not from the element's content.
     */
    void visitElement_echo(Element node) throws ParseException
    {
        // Element data.
        String string = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("string"))
                string = n.getValue();
        }

        commands.add(new Echo(string));
    }

    /**
     * As with goto, only the label name is kept, without resolving it to a position.
     */
    void visitElement_onerror(Element node) throws ParseException
    {
        // Element data.
        String label = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("label"))
                label = n.getValue();
        }

        commands.add(new OnError(label));
    }

    /**
     * Attributes and children of exit are not read.
     */
    void visitElement_exit(Element node) throws ParseException
    {
        commands.add(new Exit());
    }

    /**
     * file stays null when the attribute is missing.
     */
    void visitElement_initrd(Element node) throws ParseException
    {
        // Element data.
        String file = null;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            Attr n = (Attr) attributes.item(i);
            if(n.getName().equals("file"))
                file = n.getValue();
        }

        commands.add(new Initrd(file));
    }

}
