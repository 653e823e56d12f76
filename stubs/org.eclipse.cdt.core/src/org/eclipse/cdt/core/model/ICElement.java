/*
 * Stand-in for CDT's core bundle (org.eclipse.cdt.core), which no registry
 * here serves: only the member the Qt Form wizard calls. With the real CDT
 * installed, the wizard binds to CDT's package instead.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/**
 * A C/C++ model element, as CDT's views hand it in a selection.
 */
public interface ICElement
{
  IResource getResource();
}
