/*
 * Tests ApplicationClientArchive by reading the standard and deployment descriptors, writing them
 * out and reading the result back. The helpers read, sample, write and entries turn archives into
 * comparable lists of strings, so a round trip must keep every entry, reference, mail session and
 * display text. Further tests check refused roots and tags and a mapping with no matching entry.
 * The last test checks that a cleared J2EEContextConfigDelegate parses the same nodes twice
 * without duplicate entries.
 */
package com.dorbevel.server.deployment;

import static org.junit.Assert.*;

import com.dorbevel.io.IOUtils;
import com.dorbevel.server.ejb.deployment.EJBReference;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.oc4j.configuration.J2EEContextConfigDelegate;

import org.junit.Test;
import org.w3c.dom.NodeList;

/** Descriptors read from the samples, written and read back. */
public class ApplicationClientArchiveTest
{
  /**
   * The standard descriptor is read first with false, then the deployment descriptor with true, so
   * its mappings meet entries that already exist.
   */
  static ApplicationClientArchive read(byte[] standard, byte[] deployment) throws Exception
  {
    ApplicationClientArchive archive = new ApplicationClientArchive("the client");
    archive.init(standard, 0, standard.length, false);
    if (deployment != null)
      archive.init(deployment, 0, deployment.length, true);
    return archive;
  }

  static byte[] sample(String name) throws Exception
  {
    // Samples come from the test classpath under /appclient/META-INF.
    return IOUtils.getContent(ApplicationClientArchiveTest.class.getResource("/appclient/META-INF/" + name));
  }

  static String[] write(ApplicationClientArchive archive) throws Exception
  {
    // The standard descriptor ends up in the first array element and the deployment descriptor in
    // the second.
    StringWriter standard = new StringWriter(), deployment = new StringWriter();
    archive.writeXML(new PrintWriter(standard, true), "");
    archive.writeOrionXML(new PrintWriter(deployment, true), "");
    return new String[] { standard.toString(), deployment.toString() };
  }

  /** Each entry as name, value or location, to compare two archives. */
  static List entries(ApplicationClientArchive archive) throws Exception
  {
    List out = new ArrayList();
    for (Iterator i = archive.getEnvironmentEntries().iterator(); i.hasNext(); ) {
      EnvironmentEntry e = (EnvironmentEntry)i.next();
      // The value's simple class name is included, so a round trip that changes a type, for
      // example Byte to Integer, fails the comparison.
      out.add(e.getName() + "=" + e.getValue() + ":" + e.getValue().getClass().getSimpleName());
    }
    for (Iterator i = archive.getEJBReferences().iterator(); i.hasNext(); ) {
      EJBReference r = (EJBReference)i.next();
      out.add(r.getName() + "@" + r.getLocation() + " home " + r.getHome());
    }
    for (Iterator i = archive.getResourceReferences().iterator(); i.hasNext(); ) {
      ResourceReference r = (ResourceReference)i.next();
      out.add(r.getName() + "@" + r.getLocation());
    }
    // Resource environment and destination references are listed together, so both must be
    // ResourceEnvironmentReference instances.
    List env = new ArrayList(archive.getResourceEnvironmentReferences());
    env.addAll(archive.getDestinationReferences());
    for (Iterator i = env.iterator(); i.hasNext(); ) {
      ResourceEnvironmentReference r = (ResourceEnvironmentReference)i.next();
      out.add(r.getName() + "@" + r.getLocation() + ":" + r.getType());
    }
    // A lost service reference makes this line fail with a NullPointerException.
    out.add(archive.getServiceReference("service/Quote").getName());
    for (Iterator i = archive.getMailSessions().iterator(); i.hasNext(); ) {
      MailSessionInfo m = (MailSessionInfo)i.next();
      // A mail session appears as its location followed by the string form of its properties.
      out.add(m.getLocation() + m.getProperties());
    }
    out.add(archive.getDisplayName() + "/" + archive.getDescription());
    return out;
  }

  @Test
  public void writtenDescriptorsReadBackToTheSameEntries() throws Exception
  {
    ApplicationClientArchive archive = read(sample("application-client.xml"), sample("orion-application-client.xml"));
    // written[0] holds the application-client.xml text and written[1] the orion deployment text.
    String[] written = write(archive);

    // Read back as UTF-8, the same encoding the strings were turned into.
    ApplicationClientArchive copy = read(written[0].getBytes("UTF-8"), written[1].getBytes("UTF-8"));

    List expected = entries(archive);
    // The same entries must come back in the same order after one round trip.
    assertEquals(expected, entries(copy));
    // Spot-checks that the sample covers every env-entry type and the mappings; ejb/Sample has no
    // location mapping, so it shows null.
    assertTrue(expected.containsAll(Arrays.asList(
      "flag=true:Boolean", "greeting=mapped:String", "count=7:Integer", "ratio=0.5:Double", "small=-7:Byte",
      "short=300:Short", "big=1:Long", "letter=x:Character", "sub/rate=1.5:Float",
      "ejb/Local@ejb/SampleHome home standin.SampleHome", "ejb/Sample@null home standin.SampleHome",
      "jdbc/Data@jdbc/SampleDS", "jms/Queue@jms/SampleQueue:javax.jms.Queue", "jms/Orders@jms/SampleQueue:javax.jms.Queue",
      "Sample client/Uses each kind of entry & reference")));
    assertEquals(1, copy.getMailSessions().size());
    // what is written again is what was written first
    assertArrayEquals(written, write(copy));
    // Items that entries does not cover, such as icons and service-ref mappings, are checked in
    // the written text.
    assertTrue(written[0].contains("<small-icon>icons/small.gif</small-icon>"));
    assertTrue(written[1].contains("<service-ref-mapping name=\"service/Quote\" location=\"service/Quote\" />"));
  }

  @Test
  public void descriptorRules() throws Exception
  {
    // a root that is neither descriptor's is refused
    byte[] wrong = "<ejb-jar/>".getBytes();
    try {
      // A root other than application-client is refused with InstantiationException.
      read(wrong, null);
      fail();
    } catch (InstantiationException e) {
      assertEquals("Document-type of application-client expected", e.getMessage());
    }
    // unknown tags of an entry are refused, a mapping that names no entry is only logged
    try {
      read("<application-client><resource-ref><res-ref-name>a</res-ref-name><res-type>t</res-type><bad/></resource-ref></application-client>".getBytes(), null);
      fail();
    } catch (InstantiationException e) {
      assertEquals("Unknown resource-ref tag: bad", e.getMessage());
    }
    // Reading succeeds, and the mapping for 'none' creates no EJB reference.
    ApplicationClientArchive archive = read("<application-client><callback-handler>a.B</callback-handler></application-client>".getBytes(),
      "<orion-application-client><ejb-ref-mapping name='none' location='x'/></orion-application-client>".getBytes());
    assertEquals("a.B", archive.getCallbackHandler());
    assertTrue(archive.getEJBReferences().isEmpty());
    assertTrue(write(archive)[0].contains("<callback-handler>a.B</callback-handler>"));
  }

  @Test
  public void clearedDelegateReadsTheDescriptorAgainWithoutDuplicates() throws Exception
  {
    String text = "<application-client><env-entry><env-entry-name>a</env-entry-name><env-entry-type>java.lang.String</env-entry-type></env-entry>"
      + "<service-ref><service-ref-name>service/Quote</service-ref-name><service-interface>javax.xml.rpc.Service</service-interface></service-ref></application-client>";
    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(text.getBytes())).getDocumentElement().getChildNodes();
    J2EEContextConfigDelegate delegate = new J2EEContextConfigDelegate(new ApplicationClientArchive("the client"));
    // The second pass parses the same nodes after a clear, so the counts below show that the first
    // pass's entries were removed.
    for (int pass = 0; pass < 2; pass++) {
      delegate.clear();
      for (int i = 0; i < nodes.getLength(); i++)
        delegate.parseNode(nodes.item(i));
    }
    // One service reference and one env entry, as in the parsed text.
    assertEquals(1, delegate.getServiceReferences().size());
    assertEquals(1, delegate.getEnvironmentEntries().size());
  }
}
