/*
 * Resolver that returns the Resolution given at construction no matter what the request holds.
 */
package app.threading.factory;

import app.checks.ParameterChecks;
import app.resolver.BaseResolution;
import app.resolver.ResolveRequest;
import app.resolver.Resolution;
import app.resolver.Resolver;

final class ConstantResolver implements Resolver {
    final Resolution result;

    ConstantResolver(BaseResolution value) {
        this.result = value;
    }

    // Hands out the same instance for every request.
    @Override
    public final Resolution resolve(ResolveRequest request) {
        // The request is used only for this null check before the stored result is returned.
        ParameterChecks.checkNotNull(request, "it");
        return this.result;
    }
}
