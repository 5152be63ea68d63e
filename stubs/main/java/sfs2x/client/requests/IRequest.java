/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: a request, written to the server as it is.
 */
package sfs2x.client.requests;

import java.io.Serializable;

public interface IRequest extends Serializable {
}
