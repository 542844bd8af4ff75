package org.torvaria.pxnet;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXPathUtility;

/**
 * Utility operations related to servlets.
 *
 */
public class PXServletUtility {

    //========================================================================
    //========================================================================
    // class constants

    private static final Log LOG = LogFactory.getLog(PXServletUtility.class);

    //------------------------------------------------------------------------
    /**
     * The "loopback" address.
     */
    private static final String LOOPBACK_ADDRESS_STRING = "127.0.0.1";

    //========================================================================
    //========================================================================
    // private constructor

    /**
     * Private constructor.  That should keep people from making instances.
     */
    private PXServletUtility() {
        super();
    } // PXServletUtility ()

    //========================================================================
    //========================================================================
    // class methods

    //------------------------------------------------------------------------
    /**
     * Get the URL (as a <code>StringBuffer</code>) up to and including the
     * context path.
     *
     * @param servletRequest The servlet request.
     * @return A <code>StringBuffer</code> containing the context URL.
     */
    public static StringBuffer getContextUrl (HttpServletRequest servletRequest) {
        // Never returns null. A null request gives an empty buffer.
        final StringBuffer contextUrl = new StringBuffer(48);
        if (servletRequest != null) {
            final String aScheme = servletRequest.getScheme();
            final String aHost = servletRequest.getServerName();
            final int aPort = servletRequest.getServerPort();
            final String aContextPath = servletRequest.getContextPath();

            contextUrl.append(aScheme);
            contextUrl.append("://");
            contextUrl.append(aHost);

            // A non-positive port is treated as unknown and left out.
            if (aPort > 0) {

                if ((aScheme.equalsIgnoreCase("http") && (aPort != 80))
                        || (aScheme.equalsIgnoreCase("https") && (aPort != 443))) {
                    /*
                     * Append explicit port spec.
                     *
                     */
                    contextUrl.append(':');
                    contextUrl.append(aPort);
                } // if (...)

            } // if (aPort > 0)

            if (aContextPath != null) {
                contextUrl.append(aContextPath);
            } // if (aContextPath != null)

        } // if (servletRequest != null)
        return contextUrl;
    } // getContextUrl (HttpServletRequest)

    //------------------------------------------------------------------------
    /**
     * Get the URL (as a <code>String</code>) up to and including the
     * servlet path, but not including any path info.
     *
     * @param servletRequest The servlet request.
     * @return The servlet URL.
     */
    public static String getServletUrl (HttpServletRequest servletRequest) {
        String servletUrl = null;  // assume the worst
        // getContextUrl never returns null, so only the request check decides the result.
        final StringBuffer aContextBuffer = getContextUrl(servletRequest);
        if (aContextBuffer != null && servletRequest != null) {
            final String aServletPath = servletRequest.getServletPath();
            if (aServletPath != null) {
                // Path info and the query string are not appended.
                aContextBuffer.append(aServletPath);
            } // if (aServletPath != null)
            servletUrl = aContextBuffer.toString();
        } // if (aContextBuffer != null)
        return servletUrl;
    } // getServletUrl (HttpServletRequest)

    //------------------------------------------------------------------------
    /**
     * Return true iff the request came from the loopback address or from an
     * address that shares all but the last component with the local address.
     *
     * @param servletRequest The servlet request.
     * @return true iff the request came from a LAN address.
     */
    public static boolean isRequestFromLan (HttpServletRequest servletRequest) {
        boolean fromLan = false;  // assume the worst
        if (servletRequest != null) {
            final String aRemoteAddressString = servletRequest.getRemoteAddr();
            if (aRemoteAddressString != null) {

                // A plain string match on the IPv4 loopback literal; other loopback forms fall
                // through to the prefix test.
                if (LOOPBACK_ADDRESS_STRING.equals(aRemoteAddressString)) {
                    fromLan = true;
                } else {
                    String aLocalPrefix = null;
                    String aRemotePrefix = null;

                    try {
                        // Compares against the single address getLocalHost resolves to. Other
                        // interfaces of this machine are not considered.
                        final String aLocalAddressString
                            = InetAddress.getLocalHost().getHostAddress();
                        LOG.debug("aRemoteAddressString: " + aRemoteAddressString
                            + " aLocalAddressString: " + aLocalAddressString);

                        aLocalPrefix
                            = PXPathUtility.pathByRemovingLastPathComponent(aLocalAddressString, ".");
                        aRemotePrefix
                            = PXPathUtility.pathByRemovingLastPathComponent(aRemoteAddressString, ".");
                    } catch (Exception anException) {
                        // Any failure leaves a prefix null, so the request is treated as not
                        // coming from the LAN.
                        LOG.warn(null, anException);
                    } // try

                    if ((aLocalPrefix != null) && (aRemotePrefix != null)
                            && aLocalPrefix.equals(aRemotePrefix)) {
                        fromLan = true;
                    } // if ((aLocalPrefix != null) && ...)

                } // if (LOOPBACK_ADDRESS_STRING.equals(aRemoteAddressString))

            } // if (aRemoteAddressString != null)
        } // if (servletRequest != null)

        return fromLan;
    } // isRequestFromLan (HttpServletRequest)

    //------------------------------------------------------------------------
    /**
     * Return a <code>String</code> that describes the request.
     *
     * @param request The servlet request.
     * @return A <code>String</code> that describes <i>request</i>.
     */
    public static String getRequestDescription (HttpServletRequest request) {
        String description = null;  // assume the worst
        if (request != null) {
            final StringBuffer aDescriptionBuffer = new StringBuffer();
            // A missing query string shows as the text "null", e.g. "method: GET query: null ".
            aDescriptionBuffer.append("method: " + request.getMethod() + " ");
            aDescriptionBuffer.append("query: " + request.getQueryString() + " ");

            description = aDescriptionBuffer.toString();
        } // if (request != null)
        return description;
    } // getRequestDescription (HttpServletRequest)

} // class PXServletUtility
