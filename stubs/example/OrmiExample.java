package example;

import java.util.Arrays;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;

import standin.Sample;

/**
 * A client program of the ORMI naming service:
 *
 *   java -cp target/classes example.OrmiExample PROVIDER_URL USER PASSWORD NAME [CLASS]
 *
 * lists the context, looks NAME up and, when it is the stand-in's sample, calls it (CLASS: a
 * class only the server has, made there and fetched from it).
 */
public class OrmiExample
{
    public static void main(String[] args) throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "oracle.j2ee.rmi.RMIInitialContextFactory");
        env.put(Context.PROVIDER_URL, args[0]);
        env.put(Context.SECURITY_PRINCIPAL, args[1]);
        env.put(Context.SECURITY_CREDENTIALS, args[2]);
        Context context = new InitialContext(env);
        System.out.println("list of " + args[0] + ":");
        for (NamingEnumeration e = context.list(""); e.hasMore();)
            System.out.println("  " + e.next());
        Object value = context.lookup(args[3]);
        System.out.println(args[3] + " = " + value);
        if (value instanceof Sample)
        {
            Sample sample = (Sample) value;
            System.out.println("getName() = " + sample.getName());
            System.out.println("add(2, 3) = " + sample.add(2, 3));
            System.out.println("join([a, b, c], '-') = " + sample.join(Arrays.asList("a", "b", "c"), '-'));
            try
            {
                sample.parse("twelve");
            }
            catch (Sample.Refused e)
            {
                System.out.println("parse(\"twelve\") threw " + e);
            }
            Sample child = sample.child("child");
            System.out.println("child(\"child\") = " + child + ", nameOf(it) = " + sample.nameOf(child));
            if (args.length > 4)
            {
                Object made = sample.make(args[4]);
                System.out.println("make(\"" + args[4] + "\") = " + made + " (class loaded by "
                                   + made.getClass().getClassLoader().getClass().getName() + ")");
            }
        }
        context.close();
    }
}
