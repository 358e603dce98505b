/*
 * Reads typed request parameters out of a header map supplied through getHeaders. Each accessor
 * looks up one header name, takes the first string of its array and converts it: unchanged, as a
 * decimal or binary integer, as a comma list, as a flag or as hex bytes. In the string and number
 * accessors, a missing header or empty array yields null, and unparsable numbers also yield null.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;

import java.util.ArrayList;

public abstract class ResponseParameters implements ClientParameters
{
    /**
     * transient, so Java serialization and Gson skip it; only setMode writes it.
     */
    private transient int mode;

    @Override
    public final void setMode(int value) {
        this.mode = value;
    }

    @Override
    public final boolean isSupported(String parameterLabel)
    {
        // The key's presence alone counts, even with an empty value array.
        return (getHeaders().containsKey(parameterLabel));
    }

    @Override
    public final String getValue(String parameterLabel)
    {
        String value = null;
        // Only the first string of the array is returned; later values are ignored.
        String[] r = getHeaders().get(parameterLabel);
        if (r != null && r.length > 0) {
            value = r[0];
        }
        return value;
    }

    @Override
    public final Integer getIndex(String parameterLabel)
    {
        Integer index = null;
        String _value = null;
        String[] r = getHeaders().get(parameterLabel);
        if (r != null && r.length > 0) {
            _value = r[0];
        }
        try {
            // Decimal parse: "12" gives 12, while "abc" or "" throws NumberFormatException and
            // leaves null.
            index = (_value == null ? null : Integer.parseInt(_value));
        } catch (NumberFormatException nfe) {
            /* noop; like null parameter */
        }
        return index;
    }

    @Override
    public final ArrayList getValues(String parameterLabel)
    {
        ArrayList list = null;
        String _value = null;
        String[] r = getHeaders().get(parameterLabel);
        if (r != null && r.length > 0) {
            _value = r[0];
        }
        if (_value != null) {
            list = new ArrayList();
            // Splits on commas, trims, and drops blanks: " a, ,b " gives [a, b]. An empty header
            // string yields an empty list, while a missing header yields null.
            for (String value : _value.split(",")) {
                value = value.trim();
                if (!value.isEmpty()) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    @Override
    public final boolean hasEntry(String parameterLabel)
    {
        String _value = null;
        String[] r = getHeaders().get(parameterLabel);
        if (r != null && r.length > 0) {
            _value = r[0];
        }
        // Only the exact lowercase text true counts as set; "TRUE" or "1" give false.
        return (_value != null && "true".equals(_value));
    }

    @Override
    public final String getId()
    {
        String txId = null;
        String[] i = getHeaders().get("tx");
        if (i != null && i.length > 0) {
            txId = i[0];
        }
        return txId;
    }

    @Override
    public final String getName()
    {
        String msisdn = null;
        String[] m = getHeaders().get("msisdn");
        if (m != null && m.length > 0) {
            msisdn = m[0];
        }
        return msisdn;
    }

    @Override
    public final Integer getCount()
    {
        // ki is read as a decimal integer, null when missing or non-numeric.
        return getIndex("ki");
    }

    @Override
    public final KeyUsage getKeyUsage()
    {
        // parse receives null when ku is missing or not a number.
        return KeyUsage.parse(getIndex("ku"));
    }

    @Override
    public final String getLabel()
    {
        String label = null;
        String[] l = getHeaders().get("ttbs");
        if (l != null && l.length > 0) {
            label = l[0];
        }
        return label;
    }

    @Override
    public final byte[] getDigest()
    {
        String _hash = null;
        String[] h = getHeaders().get("hash");
        if (h != null && h.length > 0) {
            _hash = h[0];
        }
        // hash is hex text; null is passed on when the header is missing.
        return SignatureUtils.hexToBytes(_hash);
    }

    @Override
    public final byte[] getSignature()
    {
        String _sig = null;
        String[] s = getHeaders().get("cri");
        if (s != null && s.length > 0) {
            _sig = s[0];
        }
        // cri is hex text, handled like hash.
        return SignatureUtils.hexToBytes(_sig);
    }

    @Override
    public final Integer getVersion()
    {
        Integer version = null;
        try {
            String _ver = null;
            String[] v = getHeaders().get("ho");
            if (v != null && v.length > 0) {
                _ver = v[0];
            }
            // ho is binary text, and only its low three bits are kept: "1101" is 13, and 13 & 0x7
            // gives 5.
            version = (_ver == null ? null : Integer.parseInt(_ver, 2) & 0x7);
        } catch (NumberFormatException nfe) {
            /* noop; like null parameter */
        }
        return version;
    }

    @Override
    public final Integer getLength()
    {
        Integer length = null;
        try {
            String _len = null;
            String[] l = getHeaders().get("cp");
            if (l != null && l.length > 0) {
                _len = l[0];
            }
            // cp is binary text read whole: "101" gives 5, and non-binary digits give null.
            length = (_len == null ? null : Integer.parseInt(_len, 2));
        } catch (NumberFormatException nfe) {
            /* noop; like null parameter */
        }
        return length;
    }

    @Override
    public final Integer getLimit()
    {
        Integer limit = null;
        try {
            String _limit = null;
            String[] o = getHeaders().get("ops");
            if (o != null && o.length > 0) {
                _limit = o[0];
            }
            // There is no null check here: Integer.parseInt(null, 2) throws NumberFormatException,
            // which the catch turns into null, so a missing ops header behaves like the others.
            limit = Integer.parseInt(_limit, 2);
        } catch (NumberFormatException nfe) {
            /* noop; like null parameter */
        }
        return limit;
    }

    @Override
    public final ArrayList getAttributes()
    {
        ArrayList attrs = null;
        String[] z = getHeaders().get("context");
        if (z != null) {
            // Only the first value is used, split on commas and trimmed, and unknown tokens are
            // ignored. So "geo, ip,foo" gives [GEOLOCATION, IP_ADDRESS], and a header with no
            // known token gives an empty list, not null.
            String[] a = z[0].split(",");
            if (a != null && a.length > 0) {
                attrs = new ArrayList();
                for (String x : a) {
                    switch (x.trim()) {
                        case "geo":
                            attrs.add(ContextInfoElement.GEOLOCATION);
                            break;
                        case "ip":
                            attrs.add(ContextInfoElement.IP_ADDRESS);
                            break;
                        case "wifi":
                            attrs.add(ContextInfoElement.NETWORK_INFO_WIFI_SSID);
                            break;
                        case "nwname":
                            attrs.add(ContextInfoElement.NETWORK_INFO_MOBILE_NAME);
                            break;
                        case "nwtype":
                            attrs.add(ContextInfoElement.NETWORK_TYPE);
                            break;
                        case "time":
                            attrs.add(ContextInfoElement.LOCAL_TIME);
                            break;
                        case "devfp":
                            attrs.add(ContextInfoElement.DEVICE_FINGERPRINT);
                            break;
                        case "rooted":
                            attrs.add(ContextInfoElement.ROOTED_FLAG);
                            break;
                        case "ostype":
                            attrs.add(ContextInfoElement.OS_TYPE);
                            break;
                        case "osversion":
                            attrs.add(ContextInfoElement.OS_VERSION);
                            break;
                    }
                }
            }
        }
        return attrs;
    }

}
