/*
 * Answers JNDI lookups for the tests from a shared static map, so code that looks names up through
 * an initial context gets an in-memory H2 data source or whatever a test has put in the map. The
 * returned Context is a dynamic proxy: only a lookup of a bound name succeeds, and any other call
 * throws NameNotFoundException.
 */
package com.ibm.iif;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

/**
 * JNDI for the tests: lookups answered from a map, which holds the database at
 * java:comp/env/jdbc/iif and whatever a test binds.
 */
public class MapContextFactory implements InitialContextFactory {

    public static final Map<String, Object> BOUND = new HashMap<String, Object>();

    static {
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // and INIT runs the schema script on each new connection.
        ds.setURL("jdbc:h2:mem:iif;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:iif-schema.sql'");
        BOUND.put("java:comp/env/jdbc/iif", ds);
    }

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        if (method.getName().equals("lookup") && BOUND.containsKey(args[0])) {
                            return BOUND.get(args[0]);
                        }
                        // Also reached for every method other than lookup; args is null for
                        // methods without arguments, such as close, hence the check.
                        throw new NameNotFoundException(method.getName() + " " + (args == null ? "" : args[0]));
                    }
                });
    }
}
