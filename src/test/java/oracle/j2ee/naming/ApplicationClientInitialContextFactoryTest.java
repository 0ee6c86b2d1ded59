/*
 * Runs ApplicationClientInitialContextFactory through javax.naming.InitialContext against one
 * OrmiServer that the whole class shares. The server listens on a free loopback port, accepts only
 * admin/secret, and has its "app" naming tree filled by SampleDeployment. Before each test the
 * context class loader gains the /appclient/ test resources, where the client descriptor
 * META-INF/application-client.xml is looked up. After each test the old loader comes back and the
 * properties in PROPERTIES are cleared, so no test sees another's login. Every environment comes
 * from env(); the tests vary its descriptor text, login and provider URL, or register a ready
 * context for a thread group.
 */
package oracle.j2ee.naming;

import static org.junit.Assert.*;

import com.dorbevel.naming.memory.MapContext;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Hashtable;

import javax.jms.Queue;
import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.IIOPSample;
import standin.IIOPServer;
import standin.OrmiServer;
import standin.Sample;
import standin.SampleDeployment;
import standin.SampleHome;

/** The application-client container through InitialContext, against the stand-in ORMI server. */
public class ApplicationClientInitialContextFactoryTest
{
  /**
   * Names of the JNDI principal, credentials and provider URL keys; restore clears each of them as
   * a system property after every test.
   */
  static final String[] PROPERTIES = { "java.naming.security.principal", "java.naming.security.credentials", "java.naming.provider.url" };
  /**
   * Created once in start and read by every test; url holds the server's address only after start
   * has run, since the port is picked at that moment.
   */
  static OrmiServer server;
  static String url;
  ClassLoader loader;

  @BeforeClass
  public static void start() throws Exception
  {
    // The map holds the only user, admin with password secret, and the empty array gives the
    // server no extra class directories.
    server = new OrmiServer(Collections.singletonMap("admin", "secret"), new File[0]);
    url = "ormi://127.0.0.1:" + server.start(0) + "/app";
    // Fills the "app" tree that the lookups go to, handing over the server's class loader.
    SampleDeployment.bind(server.naming("app"), server.getClassLoader());
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.stop();
  }

  /** The samples are found through the context class loader, as a client's jar would be. */
  @Before
  public void useSamples()
  {
    // Kept so restore can put it back and descriptorTextWinsAndNoDescriptorFails can switch to it
    // to hide the descriptor.
    loader = Thread.currentThread().getContextClassLoader();
    URL samples = getClass().getResource("/appclient/");
    // The original loader stays the parent, so every other class still resolves and only the
    // /appclient/ resources are added.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { samples }, loader));
  }

  /** The factory publishes the environment's security values as system properties. */
  @After
  public void restore()
  {
    // Without this, a later test on the same thread would still see the descriptor loader.
    Thread.currentThread().setContextClassLoader(loader);
    for (int i = 0; i < PROPERTIES.length; i++)
      System.clearProperty(PROPERTIES[i]);
  }

  /**
   * Builds each test's environment: this factory, the shared url, admin/secret only when login is
   * true, and, when descriptor is not null, its text under the key application-client.xml, where
   * it takes the place of the descriptor file.
   */
  static Hashtable env(String descriptor, boolean login)
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, ApplicationClientInitialContextFactory.class.getName());
    env.put(Context.PROVIDER_URL, url);
    if (login) {
      env.put(Context.SECURITY_PRINCIPAL, "admin");
      env.put(Context.SECURITY_CREDENTIALS, "secret");
    }
    if (descriptor != null)
      env.put("application-client.xml", descriptor);
    return env;
  }

  @Test
  public void javaCompEnvFromTheDescriptors() throws Exception
  {
    // admin logs in, and the descriptor comes from the /appclient/ resources.
    Context ctx = new InitialContext(env(null, true));
    // Each pair is a java:comp/env name and the value its env-entry must give, boxed as its
    // declared type; assertEquals compares with equals, so 7 must come back as an Integer (a Long
    // 7 would fail), and sub/rate is a name inside a subcontext.
    Object[][] expected = { { "flag", Boolean.TRUE }, { "greeting", "mapped" }, { "count", 7 }, { "ratio", 0.5 },
      { "small", (byte)-7 }, { "short", (short)300 }, { "big", 1L }, { "letter", 'x' }, { "sub/rate", 1.5f } };
    for (int i = 0; i < expected.length; i++)
      assertEquals(expected[i][1], ctx.lookup("java:comp/env/" + expected[i][0]));

    // ejb/Sample has no mapping: its location comes from the server's ResourceFinder
    SampleHome home = (SampleHome)ctx.lookup("java:comp/env/ejb/Sample");
    assertEquals("SampleBean", home.create().getName());
    // A second EJB reference also gives a SampleHome, whose bean adds 2 and 3 to get 5.
    assertEquals(5, ((SampleHome)ctx.lookup("java:comp/env/ejb/Local")).create().add(2, 3));

    // A jdbc reference comes back as a javax.naming.Reference naming javax.sql.DataSource rather
    // than as a data source.
    assertEquals("javax.sql.DataSource", ((Reference)ctx.lookup("java:comp/env/jdbc/Data")).getClassName());
    assertEquals("SampleQueue", ((Queue)ctx.lookup("java:comp/env/jms/Queue")).getQueueName());
    // Two different references resolve to the same queue, SampleQueue.
    assertEquals("SampleQueue", ((Queue)ctx.lookup("java:comp/env/jms/Orders")).getQueueName());
    // The mail session carries the SMTP host and sender configured for it.
    Session mail = (Session)ctx.lookup("java:comp/env/mail/Session");
    assertEquals("127.0.0.1", mail.getProperty("mail.smtp.host"));
    assertEquals("client@localhost", mail.getProperty("mail.from"));

    // other names reach the server
    assertEquals("sample", ((Sample)ctx.lookup("sample")).getName());
    ctx.close();
  }

  @Test
  public void descriptorTextWinsAndNoDescriptorFails() throws Exception
  {
    // One env-entry given inline; passed in the environment, it replaces the descriptor file, so
    // greeting reads "from text" instead of "mapped".
    String text = "<application-client><env-entry><env-entry-name>greeting</env-entry-name>"
      + "<env-entry-type>java.lang.String</env-entry-type><env-entry-value>from text</env-entry-value></env-entry></application-client>";
    assertEquals("from text", new InitialContext(env(text, true)).lookup("java:comp/env/greeting"));

    // Back to the loader without /appclient/, and with no descriptor text the factory has nothing
    // to read, so InitialContext must throw.
    Thread.currentThread().setContextClassLoader(loader);
    try {
      new InitialContext(env(null, true));
      fail();
    } catch (NamingException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("META-INF/application-client.xml not found"));
    }
  }

  /** The same descriptors over IIOP: env-entries from them, other names from the IIOP stand-in. */
  @Test
  public void corbanameGoesThroughIIOP() throws Exception
  {
    // Listens on a free port (0) and serves the tree named "app".
    IIOPServer iiop = new IIOPServer(0, "app");
    try {
      // No login here; the provider URL is then swapped for a corbaname URL made of host, port
      // and, after #, the name "app".
      Hashtable env = env(null, false);
      env.put(Context.PROVIDER_URL, "corbaname::127.0.0.1:" + iiop.getPort() + "#app");
      Context ctx = new InitialContext(env);
      assertEquals(7, ctx.lookup("java:comp/env/count"));
      assertEquals("mapped", ctx.lookup("java:comp/env/greeting"));
      // A result that came over IIOP must go through PortableRemoteObject.narrow before the cast
      // to IIOPSample.
      IIOPSample sample = (IIOPSample)PortableRemoteObject.narrow(ctx.lookup("Sample"), IIOPSample.class);
      assertEquals("hello client", sample.greet("client", 1));
    } finally {
      // Stopped in finally so a failed assertion still frees the port.
      iiop.stop();
    }
  }

  /**
   * Named by class in a descriptor's callback-handler element and created by the factory from that
   * name, so it stays public and static; the test cannot reach the factory's instance, hence the
   * static password, which each test sets before building its context.
   */
  public static class Handler implements CallbackHandler
  {
    static String password;

    /**
     * Expects the factory to pass a NameCallback first and a PasswordCallback second; in any other
     * order the casts throw ClassCastException.
     */
    public void handle(Callback[] callbacks)
    {
      ((NameCallback)callbacks[0]).setName("admin");
      ((PasswordCallback)callbacks[1]).setPassword(password.toCharArray());
    }
  }

  @Test
  public void callbackHandlerLogsIn() throws Exception
  {
    // env(text, false) supplies no principal, so the login comes only from Handler.
    String text = "<application-client><callback-handler>" + Handler.class.getName() + "</callback-handler></application-client>";
    Handler.password = "secret";
    assertEquals("sample", ((Sample)new InitialContext(env(text, false)).lookup("sample")).getName());
    // The same descriptor with the wrong password is refused with the server's message.
    Handler.password = "wrong";
    try {
      new InitialContext(env(text, false));
      fail();
    } catch (NamingException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Invalid username or password"));
    }
  }

  @Test
  public void presetContextWinsForItsThreadGroup() throws Exception
  {
    // An in-memory context with one binding; a lookup that went to the server instead would not
    // find "preset".
    final Context preset = new MapContext();
    preset.bind("preset", "yes");
    ThreadGroup group = new ThreadGroup("client");
    // From here on, any InitialContext created by a thread of this group uses preset.
    ApplicationClientInitialContextFactory.setContext(group, preset);
    // The thread hands back its result or its exception here, since a Runnable cannot throw
    // checked exceptions and a failure on that thread would not reach JUnit.
    final Object[] found = new Object[1];
    Thread thread = new Thread(group, new Runnable() {
      public void run() {
        try {
          found[0] = new InitialContext(env(null, false)).lookup("preset");
        } catch (Exception e) {
          found[0] = e;
        }
      }
    });
    thread.start();
    thread.join();
    // If the lookup threw, found holds the exception and this comparison fails, showing it.
    assertEquals("yes", found[0]);
  }
}
