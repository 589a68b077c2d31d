package jrun.jms;

/**
 * Names of the server's JMS destinations in its naming: a queue is bound under "jms/queue/",
 * a topic under "jms/topic/".
 */
public class JMSAdminHelper
{
    public static final String QUEUE_PREFIX = "jms/queue/";
    public static final String TOPIC_PREFIX = "jms/topic/";

    /**
     * The JNDI name of the destination configured as name: "orders" gives "jms/queue/orders" for a
     * queue; a name that already has the prefix is kept.
     */
    public static String getDestinationJndiName(String name, boolean isQueue)
    {
        String prefix = isQueue ? QUEUE_PREFIX : TOPIC_PREFIX;
        // The prefix check is case-sensitive and for that kind only: "jms/topic/x" asked for as a
        // queue becomes "jms/queue/jms/topic/x".
        return name.startsWith(prefix) ? name : prefix + name;
    }
}
