/*
 * Serializable holder for one server's address, identifier, name, secret and enabled flag, exposed
 * only through plain getters and setters with no checks; the strings start null and enabled starts
 * false until set. Being final, neither the class nor its accessors can be overridden.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.data;

import java.io.Serializable;

public final class MDMServerInfo
  implements Serializable
{
  private String address;
  private String identifier;
  private boolean enabled = false;
  private String name;
  private String secret;

  public final String getAddress()
  {
    return this.address;
  }

  public final String getIdentifier()
  {
    return this.identifier;
  }

  public final String getName()
  {
    return this.name;
  }

  public final String getSecret()
  {
    return this.secret;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final void setAddress(String address)
  {
    this.address = address;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public final void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  public final void setSecret(String secret)
  {
    this.secret = secret;
  }
}
