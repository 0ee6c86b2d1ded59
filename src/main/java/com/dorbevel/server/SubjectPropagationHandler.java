package com.dorbevel.server;

import java.security.AccessController;

import javax.security.auth.Subject;

import oracle.oc4j.common.CommonThreadState;

/**
 * The Subject that travels with remote calls: the caller's own on the sending side, the one
 * received with the request on the serving thread.
 */
public class SubjectPropagationHandler {
    private static final SubjectPropagationHandler s_instance = new SubjectPropagationHandler();

    /**
     * The subject.propagation system property (see OC4JPropertiesResource); off by default.
     */
    public static boolean isSubjectPropagationEnabled() {
        // This is true only for "true" in any letter case. It is read on every call, so a change
        // applies at once.
        return Boolean.getBoolean("subject.propagation");
    }

    public static SubjectPropagationHandler getInstance() {
        return s_instance;
    }

    public Subject getCurrentSubject() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        // A Subject.doAs subject wins over the propagated one, so setCurrentSubject has no effect
        // inside one.
        return subject != null ? subject : CommonThreadState.getCurrent().getPropagatedSubject();
    }

    public void setCurrentSubject(Subject subject) {
        CommonThreadState.getCurrent().setPropagatedSubject(subject);
    }
}
